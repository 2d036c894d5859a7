package com.fentavo.zjsxwremotevideo.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Explains which photos prove the relation to the detainee (opened from the binding form).
 */
public class WebViewActivity extends AppCompatActivity {

    private static final String PAGE = "<html><body style='padding:16px;font-size:16px'>"
            + "<h3>关系证明照片说明</h3>"
            + "<p>请拍摄能证明您与在押人员亲属关系的材料，例如户口簿、结婚证、出生医学证明或派出所出具的关系证明。</p>"
            + "<p>照片须清晰完整，文字可辨认，不得遮挡或涂改。</p>"
            + "</body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadDataWithBaseURL(null, PAGE, "text/html", "utf-8", null);
    }
}
