/*
 * Shows an about screen with a title string, the app's version name and an underlined label, and
 * handles four clickable views. One click closes the screen, two open HTML pages bundled in the
 * app's assets in AgentWebActivity under a title resource, and one fires a view intent for a
 * custom-scheme URI. The generated binding class attaches the click listeners and routes each of
 * the four ids to onViewClicked.
 */
package com.dranevo.recorder.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.utils.NetworkUtils;
import com.dranevo.recorder.utils.MediaUtils2;

public class AboutActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return 2131493114;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(2131296580)).setText(getString(2131755486));
        ((TextView) findViewById(2131296586)).setText(NetworkUtils.getVersionName(this));
        TextView underlinedText = findViewById(2131296922);
        // Html.fromHtml turns the u tags into an underline span, so the label shows underlined
        // text instead of the raw tags.
        underlinedText.setText(Html.fromHtml("<u>" + getString(2131755295) + "</u>"));
    }

    @OnClick({2131296569, 2131296338, 2131296911, 2131296924})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case 2131296569:
                finish();
                break;
            case 2131296338:
                // The title resource passed here replaces whatever title the loaded page reports.
                AgentWebActivity.start(this, 2131755296, "file:///android_asset/service_protocal.htm");
                break;
            case 2131296911:
                AgentWebActivity.start(this, 2131755301, "file:///android_asset/privacy_agreement.htm");
                break;
            case 2131296924:
                // Opens the QQ group join page in the QQ app
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
                // NEW_TASK lets the receiving app open in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // Only a missing handler shows a message to the user; any other exception is
                    // only logged.
                    if (e instanceof ActivityNotFoundException) {
                        MediaUtils2.showToastOnMain("您还未安装QQ");
                    }
                    e.printStackTrace();
                }
                break;
        }
    }
}
