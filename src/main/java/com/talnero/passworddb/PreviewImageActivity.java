package com.talnero.passworddb;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the stored image of the current file entry at full size. Closing it returns
 * RESULT_CANCELED, since the caller writes a file on RESULT_OK.
 */
public class PreviewImageActivity extends AppCompatActivity implements View.OnClickListener {
	//reference to the global application class
	private BaseApplication m_tApp;

	//gui elements
	private ImageView m_imgPreview;
	private Button m_btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//initiate activity
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_image);

		//retrieve reference to the global application class
		m_tApp = ((BaseApplication) getApplication());

		//initiate gui elements
		m_imgPreview = findViewById(R.id.pre_imgPreview);
		m_btnClose = findViewById(R.id.pre_btnClose);
		m_btnClose.setOnClickListener(this);

		//update display
		UpdateDisplay();

		//show the stored image (data column of the tree)
		byte[] baImage = m_tApp.m_tMainDB.GetValueAsStream(ClassTree.TREE_INDEX_DATA, m_tApp.m_iCurrentIndex);
		if (baImage != null) {
			m_imgPreview.setImageBitmap(BitmapFactory.decodeByteArray(baImage, 0, baImage.length));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == m_btnClose) {
			setResult(AppCompatActivity.RESULT_CANCELED);
			finish();
		}
	}

	private void UpdateDisplay() {
		//update controls
		setTitle(m_tApp.m_tLanguage.GetResourceString("pre_title"));
		m_btnClose.setText(m_tApp.m_tLanguage.GetResourceString("pre_btnClose"));
	}
}
