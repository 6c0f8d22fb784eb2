/*
 * Collects a star rating from 0 to 5 and an optional text comment, then posts them as a review for
 * the project in the PROJECT_MODEL extra. onCreate binds the text field, the send button and five
 * star images, all routed to one click handler. Each star tap updates the score field and redraws
 * all five images together, so the two always agree. sendComment shows a cancelable progress
 * dialog and sends the stored access token as a header. It posts through ShopApi.postUserReview
 * with the project's shop id and id. Success returns RESULT_OK and closes the screen; failure
 * dismisses the dialog and shows the error, leaving the screen open.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.CommentModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.NewProjectModel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class CommentActivity extends Activity implements View.OnClickListener {
	private EditText descriptionEt;
	private ImageView star1, star2, star3, star4, star5;
	private String sendFailedText;
	private ProgressDialog progressDialog;
	
	/**
	 * Holds a whole-number rating from 0 to 5, where 0 means no star chosen. It is only changed
	 * together with the star images in onClick.
	 */
	private float score = 0;
	
	private NewProjectModel project;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.comment);
		
		project = (NewProjectModel) getIntent().getParcelableExtra("PROJECT_MODEL");
		
		// This message is read once here and used as the fallback text in the failure dialog.
		sendFailedText = getResources().getString(R.string.send_failed);
		
		descriptionEt = (EditText) findViewById(R.id.description_et); 
		findViewById(R.id.send_tv).setOnClickListener(this);
		
		star1 = (ImageView) findViewById(R.id.star1);
		star1.setOnClickListener(this);
		star2 = (ImageView) findViewById(R.id.star2);
		star2.setOnClickListener(this);
		star3 = (ImageView) findViewById(R.id.star3);
		star3.setOnClickListener(this);
		star4 = (ImageView) findViewById(R.id.star4);
		star4.setOnClickListener(this);
		star5 = (ImageView) findViewById(R.id.star5);
		star5.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_tv:
			sendComment();
			break;
		case R.id.star1:
			// Tapping the first star when the score is already 1 clears every star back to 0. Any
			// other score sets it to 1; the two remaining branches draw the same state.
			if (score == 1) {
				star1.setImageResource(R.drawable.star_empty);
				star2.setImageResource(R.drawable.star_empty);
				star3.setImageResource(R.drawable.star_empty);
				star4.setImageResource(R.drawable.star_empty);
				star5.setImageResource(R.drawable.star_empty);
				score = 0;
			} else if (score > 1) {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star_empty);
				star3.setImageResource(R.drawable.star_empty);
				star4.setImageResource(R.drawable.star_empty);
				star5.setImageResource(R.drawable.star_empty);
				score = 1;
			} else {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star_empty);
				star3.setImageResource(R.drawable.star_empty);
				star4.setImageResource(R.drawable.star_empty);
				star5.setImageResource(R.drawable.star_empty);
				score = 1;
			}
			break;
		case R.id.star2:
			// Tapping star n when the score is already n lowers it to n - 1; otherwise the score
			// becomes n and stars 1 to n are filled. For example, with a score of 3, tapping star
			// 2 gives 2, and tapping it again gives 1.
			if (score == 2) {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star_empty);
				star3.setImageResource(R.drawable.star_empty);
				star4.setImageResource(R.drawable.star_empty);
				star5.setImageResource(R.drawable.star_empty);
				score = 1;
			} else if (score > 2) {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star);
				star3.setImageResource(R.drawable.star_empty);
				star4.setImageResource(R.drawable.star_empty);
				star5.setImageResource(R.drawable.star_empty);
				score = 2;
			} else {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star);
				star3.setImageResource(R.drawable.star_empty);
				star4.setImageResource(R.drawable.star_empty);
				star5.setImageResource(R.drawable.star_empty);
				score = 2;
			}
			break;
		case R.id.star3:
			// Same rule for the third star. A score of 3 drops to 2, and any other score becomes
			// 3.
			if (score == 3) {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star);
				star3.setImageResource(R.drawable.star_empty);
				star4.setImageResource(R.drawable.star_empty);
				star5.setImageResource(R.drawable.star_empty);
				score = 2;
			} else if (score > 3) {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star);
				star3.setImageResource(R.drawable.star);
				star4.setImageResource(R.drawable.star_empty);
				star5.setImageResource(R.drawable.star_empty);
				score = 3;
			} else {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star);
				star3.setImageResource(R.drawable.star);
				star4.setImageResource(R.drawable.star_empty);
				star5.setImageResource(R.drawable.star_empty);
				score = 3;
			}
			break;
		case R.id.star4:
			// Same rule for the fourth star. A score of 4 drops to 3, and any other score becomes
			// 4.
			if (score == 4) {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star);
				star3.setImageResource(R.drawable.star);
				star4.setImageResource(R.drawable.star_empty);
				star5.setImageResource(R.drawable.star_empty);
				score = 3;
			} else if (score > 4) {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star);
				star3.setImageResource(R.drawable.star);
				star4.setImageResource(R.drawable.star);
				star5.setImageResource(R.drawable.star_empty);
				score = 4;
			} else {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star);
				star3.setImageResource(R.drawable.star);
				star4.setImageResource(R.drawable.star);
				star5.setImageResource(R.drawable.star_empty);
				score = 4;
			}
			break;
		case R.id.star5:
			// The fifth star has no higher case. A score of 5 drops to 4, and anything lower
			// becomes 5.
			if (score == 5) {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star);
				star3.setImageResource(R.drawable.star);
				star4.setImageResource(R.drawable.star);
				star5.setImageResource(R.drawable.star_empty);
				score = 4;
			} else if (score < 5) {
				star1.setImageResource(R.drawable.star);
				star2.setImageResource(R.drawable.star);
				star3.setImageResource(R.drawable.star);
				star4.setImageResource(R.drawable.star);
				star5.setImageResource(R.drawable.star);
				score = 5;
			}
			break;
		}
	}

	private void sendComment() {
		// The dialog is indeterminate and cancelable. It is kept in a field so the async callbacks
		// and the catch block can dismiss it.
		progressDialog = ProgressDialog.show(this, null, "发送中...", true, true);
		
		// The stored access token is sent in the X-Auth-Token header.
		String token = AppPreferences.getAccessToken(getApplicationContext());
		
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("X-Auth-Token", token);
		
		try {
			CommentModel comment = new CommentModel();
			// Blank or whitespace-only text is sent as null; otherwise the trimmed text is sent.
			comment.setComment(!descriptionEt.getText().toString().trim().equals("") ? descriptionEt.getText().toString()
							.trim() : null);
			// This can be 0 if no star was tapped, because sending does not check the score.
			comment.setScore(score);
			// project must be non-null here, since its shop id and id are read without a check.
			ShopApi.postUserReview(getApplicationContext(), headers, "COMMENT_TASK",
					project.getShopId(), project.getId(), comment,
					new ResponseCallback<String>() {
						@Override
						public void onFailure(int statusCode,
								Request response, Exception ex) {
							// The dialog is dismissed first, then the mapped error is shown. The
							// activity stays open so the user can resend.
							progressDialog.dismiss();
							ErrorResponse errorResponse = ShopApi
									.toErrorResponse(statusCode, ex);
							
							DialogHelper.showError(CommentActivity.this, statusCode, errorResponse,
									sendFailedText);
						}

						@Override
						public void onSuccess(int statusCode, String body) {
							progressDialog.dismiss();
							// The caller gets RESULT_OK with no data Intent, and this screen
							// closes.
							CommentActivity.this.setResult(RESULT_OK);
							CommentActivity.this.finish();
						}
					});
		} catch (UnsupportedEncodingException ex) {
			// When posting throws, the exception is logged and the dialog dismissed. No message is
			// shown to the user.
			Log.e("doComment", ex.getMessage());
			progressDialog.dismiss();
		}
	}
}
