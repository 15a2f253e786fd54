/*
 * Shows the confirm_dialog layout as a dialog-style activity; OK opens the "Url" extra in a viewer
 * through ACTION_VIEW and closes, while a touch outside closes it without opening anything.
 */
package flps.shiwanmao.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

@SuppressLint("NewApi") 
public class updateVersion extends Activity {

	private Button btnOK;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setFinishOnTouchOutside(true); // 触摸屏幕区域关闭窗口
	    setContentView(R.layout.confirm_dialog);
	    initView();
	    
	}
	
	private void initView() {
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// The extra is read only when OK is tapped, not when the activity is created.
				Uri uri = Uri.parse(getIntent().getStringExtra("Url")); // Url传来的是更新地址
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				finish();
				
			}
		});
		
	}

	
}
