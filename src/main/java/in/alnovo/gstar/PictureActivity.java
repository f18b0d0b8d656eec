package in.alnovo.gstar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import in.alnovo.gstar.custom.CustomImageView;

public class PictureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
        ((CustomImageView) findViewById(R.id.img_picture)).setImageBitmap(bitmap);
    }
}
