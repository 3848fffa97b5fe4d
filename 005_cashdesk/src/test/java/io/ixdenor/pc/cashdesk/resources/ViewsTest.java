/*
 * Loads each FXML view found under /fxml and checks that it builds and fills each @FXML node field
 * of its controller, then checks one dialog's background. The class setup registers a shop, logs
 * its admin in and adds a dual panel stage before any view is loaded. open picks the loading path
 * from the view's fx:controller class. The test collects each failure as text and compares the
 * whole list with an empty one, so a single run reports every broken view.
 */
package io.ixdenor.pc.cashdesk.resources;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXPaneFactory;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.dialog.WebViewDialogController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A registered shop, its admin logged in; a second screen's dual panel stage as MainApplication makes it.
 */
public class ViewsTest {

    @BeforeClass
    public static void registeredShop() throws Exception {
        reset();
        startCloud();
        startBehindSkinCheck();
        toRegistrationCode();
        enterCode(CODE);
        waitForRoot(LoginController.class);
        login("admin", "123456");
        waitFor("login", () -> CateSerializableManager.getInstance().getCurStaffAccountData() != null);
        // The stage is registered under dual_panel_state and given the dual_panel/dual_launcher
        // scene on the JavaFX thread.
        fx(() -> { MXStateManager.addStage("dual_panel_state", new Stage()).initScene("dual_panel/dual_launcher"); return null; });
    }

    /** Every view under /fxml, loaded with its controller the way the program loads that kind of view. */
    @Test
    public void everyViewOpensWithItsController() throws Exception {
        // The resource URI is turned into a Path, which works only while /fxml is a directory on
        // the file system.
        Path fxml = Paths.get(getClass().getResource("/fxml").toURI());
        List<String> failed = new ArrayList<>();
        try (Stream<Path> files = Files.walk(fxml)) {
            // Files are sorted so failures are listed in path order; each name is the path
            // relative to /fxml without .fxml.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".fxml")).sorted()::iterator) {
                String name = fxml.relativize(file).toString().replace(".fxml", "");
                String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                try {
                    Object controller = fx(() -> open(name, text));
                    // Walks the controller class and its superclasses up to Object, recording each
                    // @FXML field of a Node type still null after loading.
                    for (Class<?> type = controller.getClass(); type != Object.class; type = type.getSuperclass()) {
                        for (Field field : type.getDeclaredFields()) {
                            field.setAccessible(true);
                            if (field.isAnnotationPresent(FXML.class) && Node.class.isAssignableFrom(field.getType())
                                    && field.get(controller) == null) {
                                failed.add(name + ": no node for " + field.getName());
                            }
                        }
                    }
                } catch (Exception e) {
                    // The innermost cause is recorded, as a loading error may arrive wrapped in
                    // several layers.
                    Throwable cause = e;
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    failed.add(name + ": " + cause);
                }
            }
        }
        // Comparing with an empty list puts every failure into the assertion message.
        assertEquals(new ArrayList<>(), failed);
    }

    /** Loads the view the way the program loads its kind and returns its controller. */
    private static Object open(String name, String text) throws Exception {
        // The first fx:controller attribute with a dotted class name decides the loading path; a
        // view without one is treated as an fx:root view.
        Matcher controller = Pattern.compile("fx:controller=\"([\\w.]+)\"").matcher(text);
        if (!controller.find()) {
            // an fx:root view: its pane class (business_pane1 -> BusinessPane) calls createCustomPane when built
            StringBuilder pane = new StringBuilder("io.ixdenor.pc.cashdesk.view.");
            for (String word : name.replaceAll("\\d+$", "").split("_")) {
                pane.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            // The pane class is built with its no-argument constructor, and its getController
            // result is returned.
            Object root = Class.forName(pane.toString()).getDeclaredConstructor().newInstance();
            return root.getClass().getMethod("getController").invoke(root);
        }
        Class<?> type = Class.forName(controller.group(1));
        // Dialogs go through loadController, pane cells through an anonymous MXPaneCellManager on
        // a throwaway FlowPane whose field initializer calls createCell, list cells through an
        // FXMLLoader with the default bundle, and any other view through MXPaneFactory, whose root
        // carries the controller as user data.
        if (MXDialogController.class.isAssignableFrom(type)) {
            return MXDialogController.loadController(name);
        }
        if (MXPaneCellController.class.isAssignableFrom(type)) {
            return new MXPaneCellManager<Object>(new FlowPane(), name) {
                Object cell = createCell();
            }.cell;
        }
        if (MXListCellController.class.isAssignableFrom(type)) {
            // as MXListCell.updateItem loads its view
            FXMLLoader loader = new FXMLLoader(MXResourcesManager.getFxmlURL(name), MXUtilsResources.getDefaultResourceBundle());
            loader.load();
            return loader.getController();
        }
        return ((Parent) MXPaneFactory.createPaneByFxmlName(name)).getUserData();
    }

    @Test
    public void takeoutPageDialogShowsOverTheSkinBackground() throws Exception {
        // The web view dialog is shown through CateDialogHelper, and its root style must name the
        // bg1 background image.
        WebViewDialogController dialog = fx(() -> CateDialogHelper.showDialog(WebViewDialogController.PANE_NAME));
        assertTrue(fx(() -> dialog.getRoot().getStyle()).contains("image/bg/bg1.jpg"));
    }
}
