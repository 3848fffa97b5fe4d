/*
 * Shows the page at ApplicationStatic.MANAGER_LOGIN in a WebView and keeps its cookies between
 * sessions in the user config. Before each load, load() splits the stored cookies and gives them
 * to the default CookieManager for that URI. After each successful load, the current address is
 * requested again on a cached worker thread only to read its Set-Cookie headers, which are joined
 * and saved on the FX thread. Failed loads are retried through load() up to ten times in a row;
 * index counts the retries and is reset on success. The other handlers reload the page or step
 * through WebEngine history.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationStatic;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class CateOfficialWebsiteController extends MXController {

    public static String PANE_NAME = "main/child/cate_official_website";
    @FXML
    private WebView wvContent;
    private WebEngine webEngine;
    /**
     * Separator used to join cookie strings for storage and to split them again in load.
     */
    private String split = "pc_cate";
    /**
     * Number of consecutive retries after failed loads; reset to 0 after a successful load.
     */
    private int index = 0;

    @Override
    protected  void onCreate() {
        webEngine = wvContent.getEngine();
    }

    @Override
    protected void onControl() {
        webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
                if (newState == null) {
                    return;
                }
               if (newState == Worker.State.SUCCEEDED) {
                    //若浏览器内有第二次跳转，如需保存获取相应过程的cookie，可放在此处
                   final String location = webEngine.getLocation();
                   MXThreadManager.executeCached(new Runnable() {
                       @Override
                       public void run() {
                           try {
                               URL url = new URL(location);
                               HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                               try {
                                   connection.setRequestMethod("GET");
                                   // getHeaderFields sends the request and waits for the response
                                   // headers, which is why this runs off the FX thread.
                                   Map<String, List<String>> maps = connection.getHeaderFields();
                                   final List<String> cookie = maps.get("Set-Cookie");
                                   // The config write and the index reset run on the FX thread,
                                   // the same thread that reads index in the failure branch.
                                   Platform.runLater(new Runnable() {
                                       @Override
                                       public void run() {
                                           // With no Set-Cookie header, the stored value is left
                                           // as it was.
                                           if (cookie != null) {
                                               CateXmlConfig.getUserConfig().setValue("business_backstage_cookies", listToString(cookie)).saveConfig();// 将cookie存入本地
                                           }
                                           index = 0;
                                       }
                                   });
                               } finally {
                                   connection.disconnect();
                               }
                           } catch (IOException e) {
                               e.printStackTrace();
                           }
                       }
                   });
               }
                if (newState == Worker.State.FAILED) {
                    // Allows ten retries; incrementing after load() works because load only queues
                    // its work with runLater.
                    if (index < 10) {
                        load();
                        index++;
                    }
                }
            }
        });
    }

    /**
     * 将list转成String
     */
    private String listToString(List<String> stringList) {
        // Joins entries with split; for example, ["a=1","b=2"] becomes "a=1pc_catab=2", and an
        // empty list gives "".
        if (stringList == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean flag = false;
        for (String string : stringList) {
            if (flag) {
                result.append(split);
            } else {
                flag = true;
            }
            result.append(string);
        }
        return result.toString();
    }

    protected void onStart() {
        load();
    }

    private void  load() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                URI uri = URI.create(ApplicationStatic.MANAGER_LOGIN);
                Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
                List<String> cookie = new ArrayList<>();
                // Only when cookies are stored: each non-empty piece becomes one Set-Cookie value.
                if (!CateXmlConfig.getUserConfig().getString("business_backstage_cookies", "").isEmpty()) {
                    String cookies = CateXmlConfig.getUserConfig().getString("business_backstage_cookies", "");
                    for (String str : cookies.split(split)) {
                        if (str !=null && !str.isEmpty()) {
                            cookie.add(str);
                        }
                    }
                    // Passed as response headers, so CookieManager parses and stores these cookies
                    // for the login URI before the WebView requests it.
                    headers.put("Set-Cookie", cookie);
                }
                try {
                    CookieManager.getDefault().put(uri, headers);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                webEngine.load(ApplicationStatic.MANAGER_LOGIN);
            }
        });
    }

    @FXML
    public void go2back() {
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML
    public void onRefresh() {
        if (webEngine != null) {
            webEngine.reload();
        }
    }

    @FXML
    public void onPageUp() {
        if (webEngine != null) {
            // Goes back only when an earlier history entry exists.
            if (webEngine.getHistory().getCurrentIndex() > 0) {
                webEngine.getHistory().go(-1);
            }
        }
    }

    @FXML
    public void onPageDown() {
        if (webEngine != null) {
            // Goes forward only when the current entry is not the last one.
            if (webEngine.getHistory().getCurrentIndex() < webEngine.getHistory().getEntries().size() - 1) {
                webEngine.getHistory().go(1);
            }
        }
    }

}
