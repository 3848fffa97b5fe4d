/*
 * Shows the web backstage login page in a WebView and carries its cookies between runs through the
 * user config. load builds the URL from the server address plus the login path. It splits the
 * stored cookie string on the "pc_cate" separator, gives the pieces to the default CookieManager
 * for that URI, then loads the page. After each successful load, a background thread requests the
 * same location again, joins its Set-Cookie values with the same separator and stores them. A
 * failed load is retried up to ten times in a row.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main.child;

import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.model.ApplicationStatic;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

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
import javafx.concurrent.Worker.State;
import javafx.fxml.FXML;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class CateOfficialWebsiteController extends MXController {

	public static String PANE_NAME = "main/child/cate_official_website";
    /**
     * Separator between cookie strings inside the single stored config value. listToString joins
     * with it and load splits on it, so both must use the same value. String.split treats it as a
     * regex, and these letters and underscore have no special meaning.
     */
    private String split = "pc_cate";
    /**
     * Count of consecutive failed loads. It is reset on SUCCEEDED and stops retries at 10.
     */
    private int index = 0;

	@FXML
	private WebView wvContent;

	/**
	 * Path appended to ApplicationStatic.SERVER_URL in load to form the page address.
	 */
	public static final String mixuntURL = "/ManagerV3/User/login";

	private WebEngine webEngine;

	@Override
	protected void onCreate() {
		// The cached engine is used by onControl, load and the navigation handlers.
		webEngine = wvContent.getEngine();

	}

	@Override
	protected void onControl() {
		webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<State>() {

			@Override
			public void changed(ObservableValue<? extends State> ov, State oldState, State newState) {
				if (newState == null) {
					return;
				}
				if (newState == State.SUCCEEDED) {
                    // A separate GET to the loaded location is made only to read its
                    // Set-Cookie headers. It runs on a background thread so the FX thread is
                    // not blocked while waiting for the response.
                    final String location = webEngine.getLocation();
                    Thread cookieThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            HttpURLConnection connection = null;
                            try {
                                URL url = new URL(location);
                                connection = (HttpURLConnection) url.openConnection();
                                connection.setRequestMethod("GET");
                                // The lookup is by the exact key "Set-Cookie". A response carrying
                                // several such headers yields several list entries.
                                Map<String, List<String>> maps = connection.getHeaderFields();
                                List<String> cookie = maps.get("Set-Cookie");
                                // When the response has no Set-Cookie header, the previously
                                // stored cookies are left as they were.
                                if (cookie != null) {
                                    final String joined = listToString(cookie);
                                    // The config write is posted to the FX thread, the same thread
                                    // on which load reads that value.
                                    Platform.runLater(new Runnable() {

                                        @Override
                                        public void run() {
                                            CateXmlConfig.getUserConfig().setValue("business_backstage_cookies", joined).saveConfig();
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                        }
                    });
                    // Daemon status keeps this thread from holding the JVM open.
                    cookieThread.setDaemon(true);
                    cookieThread.start();
                    // Resetting after a success gives a later run of failures the full ten retries
                    // again.
                    index = 0;


				}
				// Example: after failures with index 0 through 9, ten retries have run and index
				// is 10. Further FAILED events are then ignored until a success resets the count.
				if (newState == State.FAILED && index < 10) {
                    load();
                    index++;
				}
			}
		});
	}

    /**
     * Puts the separator only between entries. For example, ["a=1","b=2"] becomes "a=1pc_cateb=2",
     * a single entry is returned unchanged, and an empty list gives "".
     */
    private String listToString(List<String> stringList) {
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

	/**
	 * Starts the first page load.
	 */
	protected void onStart() {
		load();
	}

	private void load() {
		// Wrapped in runLater so the engine and cookie calls run on the FX thread even when load
		// is called from the state listener.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
                String url = String.format("%s%s", ApplicationStatic.SERVER_URL, mixuntURL);
                URI uri = URI.create(url);
                Map<String, List<String>> headers = new LinkedHashMap<>();
                List<String> cookie = new ArrayList<>();
                // The default "" means a missing key skips the header entirely, and no cookies are
                // put for the URI.
                if (!CateXmlConfig.getUserConfig().getString("business_backstage_cookies", "").isEmpty()) {
                    String cookies = CateXmlConfig.getUserConfig().getString("business_backstage_cookies", "");
                    String[] ss = cookies.split(split);
                    for (String str : ss) {
                        // Empty pieces, such as those produced by a leading separator, are
                        // dropped.
                        if (str != null && !str.isEmpty()) {
                            cookie.add(str);
                        }
                    }
                    // The values are passed under Set-Cookie so CookieManager stores them as if
                    // the server had sent them for this URI.
                    headers.put("Set-Cookie", cookie);
                }
                // 向CookieManager加入字段
                try {
                    CookieManager.getDefault().put(uri, headers);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                webEngine.load(url);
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
			// Goes back only when an earlier entry exists; index 0 is the first page.
			if (webEngine.getHistory().getCurrentIndex() > 0) {
				webEngine.getHistory().go(-1);
			}
		}
	}

	@FXML
	public void onPageDown() {
		if (webEngine != null) {
			// Goes forward only when the current index is below the last entry's index. For
			// example, with 3 entries, index 1 moves to 2 and index 2 stays.
			if (webEngine.getHistory().getCurrentIndex() < (webEngine.getHistory().getEntries().size() - 1)) {
				webEngine.getHistory().go(1);
			}
		}
	}
}
