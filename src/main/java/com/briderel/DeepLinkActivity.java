package com.briderel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.briderel.badger.ShortcutBadger;
import com.onevcat.uniwebview.AndroidPlugin;

/**
 * Keeps the URI from the launching or latest intent, answers string queries about it, and wraps
 * clipboard access; the query methods return "" rather than null.
 */
public class DeepLinkActivity extends AndroidPlugin {
 
    //Uri형식의 데이터로 값을 저장한다.
    public Uri _data;
    public String _action;
	ClipboardManager _clipBoard; 
	ClipData _clipData ;
	
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
 
		//Intent 형식의 변수 intent 를 만들어 getIntent함수를통해 안드로이드를 호출한 인텐트를 받아오다.
		Intent intent = getIntent();
 
		//data변수에 intent 에서 전송받은 uri형식의 데이터를 저장한다.
		_data = intent.getData();		
		_clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
	}
 
	@Override public void onNewIntent(Intent intent) { 
		Log.d("DeepLink", "DeepLinkActivity::onNewIntent");
	    super.onNewIntent(intent); 
	 
	    //Uri형식의 데이터로 값을 저장한다.
	    _data = intent.getData(); 
	}

	public String ReturnURL() {
		Log.d("RETURN_URL", "CALLED");
		String res = "";
		if(_data != null){    
			Log.d("URL_VALUE", _data.toString());
			res = _data.toString();
		}
		return res;		
	}

	/**
	 * Returns "" when there is no link or the key is absent, so callers never receive null.
	 */
	public String ReturnValue(String key) {
		String res = "";
		if(_data != null){    
			Log.d("VALUES", String.valueOf(_data.getQueryParameter(key)));
			if(_data.getQueryParameter(key) != null)
			{
				res = _data.getQueryParameter(key);
			}
		}
		return res;		
	}


	public void CopyText(String _text) {
		_clipData = ClipData.newPlainText("text", _text);
		_clipBoard.setPrimaryClip(_clipData);
		Toast.makeText(getApplicationContext(), "Text Copied", Toast.LENGTH_SHORT).show();
	}

	//사용가능한 형태는 리턴받은 ClipData에서 ClipData.Item으로 변환 .. 마지막에 toString() 하면 String 비슷한것으로 변환가능
	public String PasteText() {
		ClipData.Item cItem;
		// An empty clipboard (no primary clip) or a non-text item gives "".
		if(_clipBoard.getPrimaryClip() == null) return "";
		cItem = _clipBoard.getPrimaryClip().getItemAt(0);
		if(cItem.getText() == null) return "";
		return cItem.getText().toString();
	}
	
	public static void RemoveBadge(Context curContext)
	{
		ShortcutBadger.removeCount(curContext);
	}
}
