/*
 * Stand-in for the account service's sign-in screen (a host that is not rebuilt: the account server's own sign-in
 * page, which hands its answer back to the app as the ybc://login link does). A plain screen: an email and a password
 * field and a Sign-in button. It sends them to the feed API's sign-in call (user.signIn of the init answer) and hands
 * the answer (token, userInfo, source) to the app's own AccountManager.handleLogin; a refused sign-in shows the
 * server's answer. Signed in, it closes with the result the register screen waits for (Intents.startAccountActivity).
 */
package signin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.renvivel.ycf.R;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.utility.AccountManager;

public class SignInActivity extends Activity {
    /** The result BCRegisterActivity closes on. */
    public static final int RESULT_SIGNED_IN = 48256;

    private EditText email;
    private EditText password;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_account_sign_in);
        email = findViewById(R.id.account_email);
        password = findViewById(R.id.account_password);
        message = findViewById(R.id.account_message);
        findViewById(R.id.account_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(email.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    private void signIn(final String mail, final String secret) {
        message.setText(null);
        NetworkSession.initSession().then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
            @Override
            protected HttpRequest run(NetworkSession session) {
                Key.Init.Response urls = NetworkSession.initResponse;
                if (urls == null || urls.user == null || urls.user.signIn == null) {
                    reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                    return null;
                }
                HttpRequest request = new HttpRequest(urls.user.signIn);
                request.addParam("email", mail);
                request.addParam("password", secret);
                return request;
            }
        }).then(NetTask.postNoRetry()).done(new PromisedTask.TaskCallback<NetTask.HttpResponse>() {
            @Override
            protected void onDone(NetTask.HttpResponse response) {
                if (response.statusCode != 200) {
                    message.setText(response.body != null ? response.body : String.valueOf(response.statusCode));
                    return;
                }
                AccountManager.handleLogin(response.body);
                setResult(RESULT_SIGNED_IN);
                finish();
            }

            @Override
            protected void onError(int errorCode) {
                message.setText(getString(R.string.bc_account_sign_in_failed, errorCode));
            }
        });
    }
}
