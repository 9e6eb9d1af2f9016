package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	View root;

	void inflate(int layout) {
		root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
	}

	void has(Class type, int... ids) {
		for (int id : ids) assertTrue(type.getSimpleName(), type.isInstance(root.findViewById(id)));
	}

	@Test
	public void mainScreen() {
		inflate(R.layout.main);
		has(ImageButton.class, ViewIds.micButton);
		has(ImageView.class, ViewIds.evaImage);
		has(LinearLayout.class, ViewIds.adLayout, ViewIds.flashlightContainer);
		has(ListView.class, R.id.responseList);
		has(EditText.class, R.id.inputField);
		has(ProgressBar.class, R.id.progressBar);
	}

	@Test
	public void feedRows() {
		inflate(LayoutRes.carItem);
		has(View.class, ViewIds2.loading);
		has(TextView.class, ViewIds2.cardTitle, ViewIds2.memo, ViewIds2.subtitle, ViewIds2.detail, ViewIds2.footer, ViewIds2.cardFooter);
		has(ImageView.class, ViewIds2.image);
		has(Button.class, ViewIds2.mainButton, ViewIds2.callButton, ViewIds2.mapButton, ViewIds2.navButton, ViewIds2.shareButton, ViewIds2.webButton);
		inflate(LayoutRes.socialItem);
		has(ImageButton.class, ViewIds2.profileImage, ViewIds2.contentImage);
		has(TextView.class, ViewIds2.socialText, ViewIds2.socialTime, ViewIds2.description);
		has(Button.class, ViewIds2.commentButton, ViewIds2.likeButton, ViewIds2.cardTitle, ViewIds2.contentLink, ViewIds2.subtitleButton);
		has(View.class, ViewIds2.contentPanel, ViewIds2.actionsPanel);
		inflate(LayoutRes.feedItem);
		has(TextView.class, ViewIds2.text, ViewIds2.label, ViewIds2.footerLabel, ViewIds2.subtitleText, ViewIds2.header, ViewIds2.caption,
			ViewIds2.leftInfo, ViewIds2.rightInfo, ViewIds2.extraInfo, ViewIds2.footer, ViewIds2.credit);
		has(ImageButton.class, ViewIds2.profileImage);
	}

	@Test
	public void viewerAndWidgets() {
		inflate(R.layout.itemviewer);
		has(ViewGroup.class, R.id.imageContainer);
		inflate(R.layout.evawidget_layout);
		has(ImageView.class, R.id.imageA, R.id.imageB, R.id.im1, R.id.im2, R.id.blinkView);
		has(TextView.class, R.id.statusLine1, R.id.statusLine2, R.id.reminderText, R.id.reminderTime);
		inflate(R.layout.avxwidget_layout);
		has(ImageView.class, R.id.imageA, R.id.imageB);
		has(TextView.class, R.id.reminderText);
	}
}
