/*
 * Checks the format of an email address locally and posts it as the user_id form field to the
 * forgot-password endpoint, then shows the server's message as a toast.
 */
package in.alnovo.gstar;

import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import in.alnovo.gstar.controller.ApiClient;
import okhttp3.Call;
import okhttp3.Response;

public class ForgotPasswordActivity extends BaseLayoutActivity implements View.OnClickListener, okhttp3.Callback {
    private EditText emailField;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_forgot_password;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.shape_gradient_blue_to_purple;
    }

    @Override
    public void onClick(View v) {
        // The trimmed text must match Android's EMAIL_ADDRESS pattern; otherwise nothing is sent
        // and only a toast appears.
        if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            progressDialog.show();
            // The same trimmed value is percent-encoded and sent, so spaces around the address are
            // dropped.
            ApiClient.post(this, ApiClient.FORGOT_PASSWORD_URL, "user_id=" + Uri.encode(emailField.getText().toString().trim()), this);
        } else
            Toast.makeText(this, "Please enter valid email address", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFont(R.id.edit_msg, "Montserrat-Light.ttf", -1);
        emailField = (EditText) findViewById(R.id.edit_email);
        applyFont(R.id.edit_email, "Montserrat-Light.ttf", 0.01f);
        findViewById(R.id.txt_submit).setOnClickListener(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        progressDialog.dismiss();
        runOnUiThread(new ToastRunnable(e.getMessage()));

    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            String result = response.body().string();
            JsonObject jsonObject1 = new JsonParser().parse(result).getAsJsonObject();
            // Reads msg from the first element of the object array; no status is checked, so the
            // screen stays open whatever the reply says.
            JsonObject jsonObject = jsonObject1.get("object").getAsJsonArray().get(0).getAsJsonObject();
            progressDialog.dismiss();
            runOnUiThread(new ToastRunnable(jsonObject.get("msg").getAsString()));
        } catch (Exception e) {
            // Parse errors are rewrapped so onFailure dismisses the dialog and toasts their
            // message.
            onFailure(call, new IOException(e.getMessage()));
        }
    }
}
