/*
 * Shows the start screen that sends the user either to registration or to login. It passes on the
 * fromWhere, fromIndex and extraDetails extras it was launched with, so the chosen screen can
 * resume the same route. On creation it asks for READ_PHONE_STATE and records the outcome in
 * Global.permissionGranted. LoginActivity reads that flag in its onCreate to decide whether to
 * query the telephony device id.
 */
package prosperous.kabimba.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import prosperous.kabimba.R;
import prosperous.kabimba.utils.Global;
import prosperous.kabimba.utils.Utils;

public class MainActivity extends AppCompatActivity {
    int fromWhere = 0;
    int fromIndex = 0;
    String extraDetails = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fromWhere = getIntent().getIntExtra("fromWhere", 0);
        fromIndex = getIntent().getIntExtra("fromIndex", 0);
        extraDetails = getIntent().getStringExtra("extraDetails");
        Button btnStarted = (Button)findViewById(R.id.btnStarted);
        Button btnAccount = (Button)findViewById(R.id.btnAccount);
        Button btnBack = (Button)findViewById(R.id.btn_back);
        btnStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.playButton(MainActivity.this);
                Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                intent.putExtra("fromWhere", fromWhere);
                intent.putExtra("fromIndex", fromIndex);
                intent.putExtra("extraDetails", extraDetails);
                startActivity(intent);
                // This screen is finished after either choice, so it is not left beneath the next
                // one.
                finish();
            }
        });
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.playButton(MainActivity.this);
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.putExtra("fromWhere", fromWhere);
                intent.putExtra("fromIndex", fromIndex);
                intent.putExtra("extraDetails", extraDetails);
                startActivity(intent);
                finish();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes this screen, without starting another.
                finish();
            }
        });
        // ask permission
        if(ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request, and code 101 ties it to
            // onRequestPermissionsResult. The request is asynchronous, so Global.permissionGranted
            // is only updated once the user answers.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
            }

        } else {
            // Already granted: the flag is set at once, with no prompt.
            Global.permissionGranted = true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // An empty grantResults, as when the request is interrupted, matches neither
                // branch and leaves the flag as it was.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Global.permissionGranted = true;
                } else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                    Global.permissionGranted = false;
                }
                return;
        }
    }
}
