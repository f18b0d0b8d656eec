/*
 * Checks three masked password fields locally, then posts the current and new values to the
 * password-update endpoint and lets the JSON reply decide whether the screen closes. The activity
 * is both its own click listener and its own okhttp3 callback, so the progress dialog opened in
 * onClick is dismissed in onResponse or onFailure. A reply that cannot be read is routed through
 * onFailure, so every outcome ends with a toast.
 */
package in.alnovo.gstar;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.PasswordMaskTransformation;
import okhttp3.Call;
import okhttp3.Response;

public class ChangePasswordActivity extends BaseLayoutActivity implements View.OnClickListener, okhttp3.Callback {
    private EditText currentPasswordField, newPasswordField, confirmPasswordField;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_change_password;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.shape_gradient_blue_to_purple;
    }

    @Override
    public void onClick(View v) {
        // Fields are checked after trim(), so whitespace-only input counts as empty and " abc "
        // matches "abc"; the trimmed values are also what is sent.
        if (currentPasswordField.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Enter current password!", Toast.LENGTH_SHORT).show();
            currentPasswordField.requestFocus();
        } else if (newPasswordField.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Enter new password!", Toast.LENGTH_SHORT).show();
            newPasswordField.requestFocus();
        } else if (!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
            Toast.makeText(this, "Passwords do not match!", Toast.LENGTH_SHORT).show();
            confirmPasswordField.requestFocus();
            // Selecting the confirm text lets the user type straight over the mismatch.
            confirmPasswordField.selectAll();
        } else {
            progressDialog.show();
            // The body is form-encoded; Uri.encode turns & and = into percent escapes, so a
            // password like a&b is sent as a%26b and cannot split into an extra field.
            String jsonString = "current_password=" + Uri.encode(currentPasswordField.getText().toString().trim()) + "" +
                    "&new_password=" + Uri.encode(newPasswordField.getText().toString().trim());
            ApiClient.post(this, ApiClient.PASSWORD_UPDATE_URL, jsonString, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up only after super.onCreate returns, since findViewById yields null
        // until a layout is set.
        super.onCreate(savedInstanceState);
        currentPasswordField = (EditText) findViewById(R.id.edit_current);
        currentPasswordField.setTransformationMethod(new PasswordMaskTransformation(currentPasswordField));
        applyFont(R.id.edit_current, "Montserrat-Light.ttf", 0.01f);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newPasswordField = (EditText) findViewById(R.id.edit_new);
        newPasswordField.setTransformationMethod(new PasswordMaskTransformation(newPasswordField));
        applyFont(R.id.edit_new, "Montserrat-Light.ttf", 0.01f);
        confirmPasswordField = (EditText) findViewById(R.id.edit_confirm);
        confirmPasswordField.setTransformationMethod(new PasswordMaskTransformation(confirmPasswordField));
        applyFont(R.id.edit_confirm, "Montserrat-Light.ttf", 0.01f);
        findViewById(R.id.txt_submit).setOnClickListener(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        progressDialog.dismiss();
        // Toasts go through runOnUiThread because this callback may arrive on a network thread.
        runOnUiThread(new ToastRunnable(e.getMessage()));

    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            String result = response.body().string();
            JsonObject jsonObject1 = new JsonParser().parse(result).getAsJsonObject();
            // Expects a body like {"object":[{"msg":...,"status":true}]}; a missing key, empty
            // array or non-JSON text throws into the catch.
            JsonObject jsonObject = jsonObject1.get("object").getAsJsonArray().get(0).getAsJsonObject();
            progressDialog.dismiss();
            runOnUiThread(new ToastRunnable(jsonObject.get("msg").getAsString()));
            // Only an explicit true status closes the screen; false or no status leaves the fields
            // for another try.
            if(jsonObject.has("status") && jsonObject.get("status").getAsBoolean()){
                finish();
            }
        } catch (Exception e) {
            // Rewrapping the error as an IOException lets onFailure dismiss the dialog and toast
            // its message.
            onFailure(call, new IOException(e.getMessage()));
        }
    }
}
