/*
 * Shows the picture whose file path arrives in the FinalURL extra. On the share button it sends
 * that file to other apps as an image/jpeg content URI from FileProvider, with read access
 * granted.
 */
package talsavel.fillartphotoeditor.technology.SplashExit.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import talsavel.fillartphotoeditor.technology.R;

public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        final String finalURL = getIntent().getStringExtra("FinalURL");
        ImageView imageView = findViewById(R.id.iv_share_image);
        imageView.setImageBitmap(BitmapFactory.decodeFile(finalURL));
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // The authority must match a FileProvider declared as the package name plus
                // .fileprovider; getUriForFile throws IllegalArgumentException for a file outside
                // that provider's configured paths.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this,
                        getPackageName() + ".fileprovider", new File(finalURL)));
                // Without this grant the receiving app cannot open the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(share);
            }
        });
    }
}
