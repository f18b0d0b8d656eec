package in.alnovo.gstar;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class BaseActivity extends android.support.v7.app.c {
    protected Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(getBackgroundResId());

        /*Progress dialog shared by all screens*/
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminateDrawable(getDrawable(getProgressDrawableId()));
        progressDialog = new Dialog(this);
        progressDialog.setContentView(progressBar);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /*Drawable the progress dialog is drawn with*/
    protected int getProgressDrawableId() {
        return R.drawable.shape_gradient_gray_to_white;
    }

    /*Window background of the screen*/
    protected int getBackgroundResId() {
        return android.R.color.white;
    }

    /*Sets font from assets (null keeps the current one) and letter spacing (-1 keeps the current one)*/
    public void setFont(TextView textView, String asset, float letterSpacing) {
        if (asset != null)
            textView.setTypeface(Typeface.createFromAsset(getAssets(), asset));
        if (letterSpacing != -1)
            textView.setLetterSpacing(letterSpacing);
    }

    protected void applyFont(int viewId, String asset, float letterSpacing) {
        setFont((TextView) findViewById(viewId), asset, letterSpacing);
    }

    /*Shows a toast, e.g. from a network callback through runOnUiThread*/
    protected class ToastRunnable implements Runnable {
        private final String text;

        public ToastRunnable(int resId) {
            this(getString(resId));
        }

        public ToastRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
        }
    }
}
