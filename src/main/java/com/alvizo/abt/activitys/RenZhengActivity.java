/*
 * Collects a user's certification details (real name, company, an 18-character ID number, a
 * company type from a radio group) and two images, an ID card and a business license, then posts
 * them as one multipart request. setInfo reads the stored certification status from preferences
 * and either leaves the form editable or fills it with stored values and server images and locks
 * it. Picked or captured images are compressed, rotated from their EXIF orientation and saved
 * under the external storage "appdata" folder, and their paths are kept in pathIdcard and
 * pathYingyezheng. The server reply comes back through handler as message 200 or 201. Typed text
 * and image paths are copied into preferences so they survive recreation, and are removed once the
 * activity really finishes.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.alvizo.abt.threads.getDateThread;
import com.alvizo.abt.tools.ImageCompress;
import com.alvizo.abt.tools.ImgDealTool;
import com.alvizo.abt.tools.JsonDealTool;
import com.alvizo.abt.tools.LoadDialogDao;
import com.alvizo.abt.tools.Preference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class RenZhengActivity extends Activity {

	@ViewInject(R.id.ll_back)
	private LinearLayout ll_back;
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	@ViewInject(R.id.photo1)
	private ImageView photo1;
	@ViewInject(R.id.yingye)
	private ImageView yingye;
	@ViewInject(R.id.iv_company)
	private ImageView iv_company;
	@ViewInject(R.id.iv_shengfengzheng)
	private ImageView iv_shengfenzheng;
	@ViewInject(R.id.tv_shenfenzheng)
	private TextView shengfenzheng;
	@ViewInject(R.id.idCard)
	private ImageView idcard1;
	@ViewInject(R.id.idPhoto)
	private ImageView photo;
	@ViewInject(R.id.iv_yingyezheng)
	private ImageView ivYingyezhao;
	@ViewInject(R.id.tv_yingyezheng1)
	private TextView yingye1;
	@ViewInject(R.id.company)
	private ImageView companyName;
	@ViewInject(R.id.tv_photo1)
	private TextView tv_photo1;
	@ViewInject(R.id.radiogroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.radio1)
	private RadioButton radio1;
	@ViewInject(R.id.radio2)
	private RadioButton radio2;

	@ViewInject(R.id.rl_idcard)
	RelativeLayout rlIdcard;
	@ViewInject(R.id.imgv_idcardd)
	private ImageView idcard;
	@ViewInject(R.id.imgv_yingyezhengg)
	private ImageView yingyezheng;
	@ViewInject(R.id.btn_renzheng_tijiao)
	private Button submit;
	@ViewInject(R.id.iv_photo1)
	private ImageView iv_photo1;
	@ViewInject(R.id.ll_tel)
	private LinearLayout tel;

	@ViewInject(R.id.et_realname)
	EditText etRealname;
	@ViewInject(R.id.et_company)
	EditText etCompany;
	@ViewInject(R.id.et_idcard)
	EditText etIdcard;
	@ViewInject(R.id.tv_phone)
	TextView tvPhone;
	@ViewInject(R.id.tv_xiugai)
	private TextView tv_xiugai;

	/**
	 * Names the slot that the current image pick fills: "sfz" for the ID card, "yyz" for the
	 * business license, "heying" for the photo with the vehicle. ShowPickDialog sets it before
	 * launching the picker, and onActivityResult reads it to choose the target path and view.
	 * saveBitmapFile also uses it as the file name, so each slot overwrites only its own file.
	 */
	private String tagFlag = "yyz";

	/**
	 * Path of the image that onActivityResult saved most recently, before it is copied into the
	 * slot-specific path below.
	 */
	String pathphoto = "";
	/**
	 * An empty string means no image has been chosen for that slot. setSubmit and
	 * onRestoreInstanceState both test against "" rather than null.
	 */
	String pathIdcard = "";
	String pathYingyezheng = "";
	String pathHeying = "";
	Uri originalUri;
	/**
	 * File URI that the camera app is told to write into. It is kept in the instance-state bundle
	 * so a camera result that arrives after the activity was recreated can still find the file.
	 */
	Uri photoUri;

	/**
	 * Shared loader instance, initialised in setInfo only for the under-review and approved
	 * states, which are the only ones that display server images.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	// 判断企业类型
	String companyType;

	/**
	 * Recreated for every compression in onActivityResult; optionsp carries the URI of the image
	 * to compress.
	 */
	ImageCompress compress;
	ImageCompress.CompressOptions optionsp;
	/**
	 * Progress dialog created for each submission and handed to the request thread; onDestroy
	 * hides it if it exists.
	 */
	LoadDialogDao dial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ren_zheng);
		ViewUtils.inject(this);
		// The folder must exist before saveBitmapFile writes into it, because saveBitmapFile opens
		// the file directly and does not create parent directories.
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/appdata";
		File path1 = new File(path);
		if (!path1.exists()) {
			path1.mkdirs();
		}
		// Must run after ViewUtils.inject, because it writes to the injected views.
		setInfo();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Form text and image paths go into preferences instead of the bundle. Only photoUri is
		// put in the bundle.
		super.onSaveInstanceState(outState);
		// 存储数据
		Preference.SetPreference(getApplicationContext(), "rzName",
				etRealname.getText().toString());
		Preference.SetPreference(getApplicationContext(), "rzCompany",
				etCompany.getText().toString());
		Preference.SetPreference(getApplicationContext(), "rzIdcard",
				etIdcard.getText().toString());
		Preference.SetPreference(getApplicationContext(), "pathIdcard",
				pathIdcard);
		Preference.SetPreference(getApplicationContext(), "pathYingyezheng",
				pathYingyezheng);

		outState.putParcelable("photoUri", photoUri);
		System.out.println("saveeeeee");
		Log.d("onSaveInstanceState", "");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("onRestoreInstanceState", "");
		System.out.println("restoreeeeee");

		// Restored before anything else, so that a camera result (request 2) delivered after
		// recreation is read from the right file.
		photoUri = savedInstanceState.getParcelable("photoUri");
		System.out.println("photoUri===" + photoUri);

		// 取出数据
		etRealname.setText(Preference.GetPreference(getApplicationContext(),
				"rzName"));
		etCompany.setText(Preference.GetPreference(getApplicationContext(),
				"rzCompany"));
		etIdcard.setText(Preference.GetPreference(getApplicationContext(),
				"rzIdcard"));
		pathIdcard = Preference.GetPreference(getApplicationContext(),
				"pathIdcard");
		// Shows the saved ID-card image again. convertToBitmap returns exactly 1000x1200 pixels,
		// which is then turned by the EXIF angle.
		if (!"".equals(pathIdcard)) {
			System.out.println("pathIdcard===" + pathIdcard);
			Bitmap idcardBm = convertToBitmap(pathIdcard, 1000, 1200);
			int degree = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(pathIdcard);
				// 获取图片的旋转信息
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				// Only the three rotation tags map to an angle. Normal, undefined or flipped
				// orientations keep 0, which leaves the bitmap unturned.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			Bitmap btmp = rotateBitmapByDegree(idcardBm, degree);
			idcard.setImageBitmap(btmp);
		}
		pathYingyezheng = Preference.GetPreference(getApplicationContext(),
				"pathYingyezheng");
		// Same redisplay as above, for the business-license image.
		if (!"".equals(pathYingyezheng)) {
			System.out.println("pathYingyezheng===" + pathYingyezheng);
			Bitmap yingyeBm = convertToBitmap(pathYingyezheng, 1000, 1200);
			int yingyeDegree = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(pathYingyezheng);
				// 获取图片的旋转信息
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					yingyeDegree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					yingyeDegree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					yingyeDegree = 270;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap yingyeBtmp = rotateBitmapByDegree(yingyeBm, yingyeDegree);
			yingyezheng.setImageBitmap(yingyeBtmp);
		}

	}

	@OnClick(R.id.ll_back)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.tv_xiugai)
	public void changePhone(View v) {
		Intent i = new Intent();
	}

	// 上传身份证
	@OnClick(R.id.rl_idcard)
	public void setIdcard(View view) {
		System.out.println("iddddd11111");
		// Marks the pick as the ID-card slot; the chosen image ends up in pathIdcard and the
		// idcard view.
		ShowPickDialog("sfz", "上传身份证");
	}

	// 上传营业证
	@OnClick(R.id.ll_photo1)
	public void photo(View v) {
		// Marks the pick as the business-license slot; the chosen image ends up in pathYingyezheng
		// and the yingyezheng view.
		ShowPickDialog("yyz", "上传营业证");
	}

	@OnClick(R.id.ll_photo2)
	public void setPhoto(View v) {
		ShowPickDialog("heying", "上传人与车合影");
	}

	// 提交认证
	@OnClick(R.id.btn_renzheng_tijiao)
	public void setSubmit(View v) throws UnsupportedEncodingException {
		System.out.println("pathhhh=" + pathYingyezheng);
		// 判断企业类型
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton r = (RadioButton) radioGroup.getChildAt(i);
			if (r.isChecked()) {
				companyType = (i + 1) + "";
				break;
			}
		}
		System.out.print("com====" + companyType);
		Preference.SetPreference(getApplicationContext(), "companyType",
				companyType);

		// All three text fields and both image paths must be non-empty. After that, the ID number
		// is checked only for a length of exactly 18 characters, not for its content.
		if (!"".equals(etRealname.getText().toString())
				&& !"".equals(etCompany.getText().toString())
				&& !"".equals(etIdcard.getText().toString())
				&& !"".equals(pathIdcard) && !"".equals(pathYingyezheng)) {
			// 检查身份证号
			if (18 != etIdcard.getText().toString().length()) {
				Toast.makeText(this, "请检查您的身份证号！", Toast.LENGTH_SHORT).show();
			} else {
				setRenzheng();
			}

		} else {
			Toast.makeText(this, "认证信息填写不完整，请补充完整！", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setInfo() {
		// Empty prefix, so image values read from preferences are passed to the loader exactly as
		// stored.
		String files = "";
		// 从偏好设置中读取已保存的认证资料
		String realName = Preference.GetPreference(getApplicationContext(),
				"realName");
		String company = Preference.GetPreference(getApplicationContext(),
				"company");
		String idCard = Preference.GetPreference(getApplicationContext(),
				"idCard");
		String idCardImage = Preference.GetPreference(getApplicationContext(),
				"idCardImage");
		String certification = Preference.GetPreference(getApplicationContext(),
				"certificationStatus");
		System.out.println("idCardImage=========" + idCardImage);
		String operationImage = Preference.GetPreference(
				getApplicationContext(), "operationCardImage");
		System.out.println("realName" + realName);
		System.out.println("company" + company);
		System.out.println("idCard" + idCard);
		System.out.println("idCardImage" + idCardImage);
		System.out.println("operationImage" + operationImage);
		String phone = Preference
				.GetPreference(getApplicationContext(), "phonexing");
		//认证状态，[0:未提交; 1:审核中; 2:审核通过; 3:审核未通过]
		if ("0".equals(certification)) {
			// Status "0": the phone number is shown, and the review-status labels and icons are
			// hidden so that the form is a blank editable one.
			tvPhone.setText(phone);
			
			shengfenzheng.setVisibility(View.GONE);
			yingye1.setVisibility(View.GONE);
			iv_shengfenzheng.setVisibility(View.GONE);
			ivYingyezhao.setVisibility(View.GONE);
			
		}else if("3".equals(certification)){
			// Status "3" gives the same editable form as "0", but the submit button reads
			// "re-certify".
			tvPhone.setText(phone);
			shengfenzheng.setVisibility(View.GONE);
			yingye1.setVisibility(View.GONE);
			iv_shengfenzheng.setVisibility(View.GONE);
			ivYingyezhao.setVisibility(View.GONE);
			submit.setText("重新认证");
		} else if ("1".equals(certification)) {
			// Status "1": the loader is initialised, stored values and server images are filled
			// in, every input is made unfocusable or unclickable, and the grey icons and "under
			// review" labels are shown. Any other status, including an empty one, leaves the
			// layout as inflated.
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			options = ImgDealTool.getInterNetImg();
			tvPhone.setText(phone);
			etRealname.setText(realName);
			etCompany.setText(company);
			etIdcard.setText(idCard);
			imageLoader.displayImage(files + idCardImage, idcard, options);
			imageLoader.displayImage(files + operationImage, yingyezheng,
					options);
			tvPhone.setFocusable(false);
			etRealname.setFocusable(false);
			etCompany.setFocusable(false);
			etIdcard.setFocusable(false);
			idcard.setClickable(false);
			yingyezheng.setClickable(false);
			submit.setClickable(false);
			// Restores the radio choice from the stored company type; a missing or unknown value
			// falls back to the first button.
			if ("1"
					.equals(Preference.GetPreference(getApplicationContext(),
							"companyType"))) {
				radio1.setChecked(true);
				radio2.setChecked(false);
			} else if ("2"
					.equals(Preference.GetPreference(getApplicationContext(),
							"companyType"))) {
				radio2.setChecked(true);
				radio1.setChecked(false);
			} else {
				radio1.setChecked(true);
				radio2.setChecked(false);
			}
			radioGroup.setClickable(false);
			radio1.setClickable(false);
			radio2.setClickable(false);
			submit.setText("认证审核中...");

			shengfenzheng.setVisibility(View.VISIBLE);
			yingye1.setVisibility(View.VISIBLE);
			shengfenzheng.setText("审核中");
			yingye1.setText("审核中");
			tv_photo1.setText("审核中");
			iv_shengfenzheng.setVisibility(View.VISIBLE);
			ivYingyezhao.setVisibility(View.VISIBLE);
			iv_photo1.setVisibility(View.VISIBLE);

			companyName.setImageResource(R.drawable.renzhenghui);
			idcard1.setImageResource(R.drawable.renzhenghui);
			iv_company.setImageResource(R.drawable.renzhenghui);
			yingye.setImageResource(R.drawable.renzhenghui);
			iv_photo.setImageResource(R.drawable.renzhenghui);

		} else if ("2".equals(certification)) {
			// Status "2": like status "1", but with green icons, "certified" labels and the third
			// photo view also shown. The form stays locked.
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			options = ImgDealTool.getInterNetImg();
			tvPhone.setText(phone);
			etRealname.setText(realName);
			etCompany.setText(company);
			etIdcard.setText(idCard);
			imageLoader.displayImage(files + idCardImage, idcard, options);
			imageLoader.displayImage(files + operationImage, yingyezheng,
					options);
			imageLoader.displayImage(files + photo, iv_photo, options);
			// 设置状态
			shengfenzheng.setVisibility(View.VISIBLE);
			yingye1.setVisibility(View.VISIBLE);
			tv_photo1.setVisibility(View.VISIBLE);
			shengfenzheng.setText("已认证");
			yingye1.setText("已认证");
			tv_photo1.setText("已认证");
			// 设置图标颜色等
			companyName.setImageResource(R.drawable.renzhenglv);
			idcard1.setImageResource(R.drawable.renzhenglv);
			yingye.setImageResource(R.drawable.renzhenglv);
			tvPhone.setFocusable(false);
			etRealname.setFocusable(false);
			etCompany.setFocusable(false);
			etIdcard.setFocusable(false);
			idcard.setClickable(false);
			yingyezheng.setClickable(false);
			iv_photo.setClickable(false);
			radioGroup.setClickable(false);
			radio1.setClickable(false);
			radio2.setClickable(false);

			ivYingyezhao.setVisibility(View.VISIBLE);
			iv_shengfenzheng.setVisibility(View.VISIBLE);
			iv_photo1.setVisibility(View.VISIBLE);

			submit.setClickable(false);

			submit.setText("已认证");
			companyName.setImageResource(R.drawable.renzhenglv);
			idcard1.setImageResource(R.drawable.renzhenglv);
			photo.setImageResource(R.drawable.renzhenglv);
			yingye.setImageResource(R.drawable.renzhenglv);
			photo1.setImageResource(R.drawable.renzhenglv);
			iv_company.setImageResource(R.drawable.renzhenglv);

			System.out.print("==================" + companyType);
			if ("1"
					.equals(Preference.GetPreference(getApplicationContext(),
							"companyType"))) {
				radio1.setChecked(true);
			} else if ("2"
					.equals(Preference.GetPreference(getApplicationContext(),
							"companyType"))) {
				radio2.setChecked(true);
			} else {
				radio1.setChecked(true);
				radio2.setChecked(false);
			}

		}

	}

	public void setRenzheng() throws UnsupportedEncodingException {
		System.out.println("realName===" + etRealname.getText().toString());
		System.out.println("cellphone===" + tvPhone.getText().toString());
		System.out.println("company===" + etCompany.getText().toString());
		System.out.println("idCardImage===" + pathIdcard);
		System.out.println("operationCardImage===" + pathYingyezheng);
		// Endpoint path built from the account id stored in preferences.
		String url = "https://app.example/customer/api/v1/accounts/promulgator/"
				+ Preference.GetPreference(getApplicationContext(), "id")
				+ "/certification";
		dial = new LoadDialogDao(this, "正在提交...");


		RequestParams params = new RequestParams();
		// Authorization header built from the token stored in preferences.
		params.addHeader("Authorization", "promulgatorToken "
				+ Preference.GetPreference(getApplicationContext(), "token"));

		// Text parts come from the form and from preferences. Note that "cellphone" is read from
		// the "cellphone" preference, not from tvPhone, which is filled from "phonexing".
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("pk", new StringBody(Preference.GetPreference(
				getApplicationContext(), "id")));
		entity.addPart("realName",
				new StringBody(etRealname.getText().toString()));
		entity.addPart("company",
				new StringBody(etCompany.getText().toString()));

		System.out.print("com=========" + companyType);
		// companyType was set by setSubmit just before this method is called.
		entity.addPart("type", new StringBody(companyType));

		entity.addPart("idCard",
				new StringBody(etIdcard.getText().toString()));
		entity.addPart("cellphone", new StringBody(Preference.GetPreference(
				getApplicationContext(), "cellphone")));

		// Both paths were checked to be non-empty in setSubmit, and each points to a JPEG written
		// by saveBitmapFile.
		File file1 = new File(pathIdcard);
		ContentBody idcardFile = new FileBody(file1);
		entity.addPart("idCardImage", idcardFile);

		File file2 = new File(pathYingyezheng);
		ContentBody yyzFile = new FileBody(file2);
		entity.addPart("operationCardImage", yyzFile);

		params.setBodyEntity(entity);

		// The thread receives the handler, the dialog and the codes 200 and 201, which handler
		// below treats as a response and as a network failure.
		getDateThread thread = new getDateThread(this, handler, dial, 200, 201);
		thread.doPost(url, params, null);

	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity; messages therefore reach it on that thread, where the views can be updated.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				// The response body arrives as the "result" string in the message data.
				String result = msg.getData().getString("result");
				System.out.println("result认证===" + result);
				try {
					// An empty "error" value counts as success. The returned status and fields are
					// then copied into the same preference keys that setInfo reads, so the next
					// opening shows the under-review state.
					String error = JsonDealTool.getError(result, "error");
					if ("".equals(error)) {
						String certificationStatus = JsonDealTool.getOnedata(
								result, "certificationStatus");
						String realName = JsonDealTool.getOnedata(result,
								"realName");
						String company = JsonDealTool.getOnedata(result,
								"company");
						String idCard = JsonDealTool.getOnedata(result, "idCard");
						String idCardImage = JsonDealTool.getOnedata(result,
								"idCardImage");
						String operationCardImage = JsonDealTool.getOnedata(
								result, "operationCardImage");

						Preference.SetPreference(getApplicationContext(),
								"certificationStatus", certificationStatus);
						Preference.SetPreference(getApplicationContext(),
								"realName", realName);
						Preference.SetPreference(getApplicationContext(),
								"company", company);
						Preference.SetPreference(getApplicationContext(),
								"idCard", idCard);
						Preference.SetPreference(getApplicationContext(),
								"idCardImage", idCardImage);
						Preference.SetPreference(getApplicationContext(),
								"operationCardImage", operationCardImage);

						// Locks the form the same way setInfo does for status "1", then tells the
						// user the submission was received.
						tvPhone.setFocusable(false);
						etRealname.setFocusable(false);
						etCompany.setFocusable(false);
						etIdcard.setFocusable(false);
						idcard.setClickable(false);
						yingyezheng.setClickable(false);
						submit.setClickable(false);
						radioGroup.setClickable(false);
						radio1.setClickable(false);
						radio2.setClickable(false);
						submit.setText("认证审核中...");
						companyName.setImageResource(R.drawable.renzhenghui);
						idcard1.setImageResource(R.drawable.renzhenghui);
						photo.setImageResource(R.drawable.renzhenghui);
						yingye.setImageResource(R.drawable.renzhenghui);
						iv_company.setImageResource(R.drawable.renzhenghui);
						AlertDialog dialog = new AlertDialog.Builder(
								RenZhengActivity.this)
								.setMessage(
										"您的信息已成功提交！我们将尽快为您审核，并在一个工作日内短信通知您审核结果！感谢等待")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create();
						dialog.show();
					} else {
						// Otherwise the server's "message" text is shown as a toast.
						String message = JsonDealTool.getOnedata(result,
								"message");
						Toast.makeText(RenZhengActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 201:
				// Code 201 is reported as a connection problem.
				Toast.makeText(RenZhengActivity.this, "请检查您的网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 选择拍照或相册上传 ************************************************************

	private void ShowPickDialog(final String flag, String title) {
		// Set before the dialog appears, because onActivityResult has only this field to tell
		// which slot the result belongs to.
		tagFlag = flag;
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Gallery pick, request code 1. Its result comes back as a content
								// URI in the returned intent.
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, 1);
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);

								// The camera file name is a second-resolution timestamp inside
								// appdata, for example 2020_01_31_09_05_07.jpg.
								SimpleDateFormat date = new SimpleDateFormat(
										"yyyy_MM_dd_HH_mm_ss");

								String fileName = date.format(new Date());
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.TITLE,
										fileName);
								
								String path = Environment.getExternalStorageDirectory().toString()
										+ "/appdata";
								File path1 = new File(path);
								if (!path1.exists()) {
									path1.mkdirs();
								}
								File file = new File(path1, fileName
										+ ".jpg");

								// For "sfz" and "yyz" the camera is told to write to this file,
								// and photoUri points to it for the request-2 result.
								if ("sfz".equals(flag)) {
									photoUri = Uri.fromFile(file);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											photoUri);
								} else if ("yyz".equals(flag)) {
									photoUri = Uri.fromFile(file);
									pathphoto = file.getPath();
									compress = new ImageCompress();
									optionsp = new ImageCompress.CompressOptions();
									optionsp.uri = photoUri;
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											photoUri);
								} 
								// Camera capture, request code 2. Its result is read from
								// photoUri, not from the returned intent.
								startActivityForResult(intent, 2);

							}
						}).show();
	}

	public Bitmap convertToBitmap(String path, int w, int h) {
		// Two-pass decode: the first pass reads only the dimensions, the second decodes with a
		// sample size. Example: 4000x3000 with w=1000 and h=1200 gives scales 4.0 and 2.5, the max
		// is 4, so 1000x750 is decoded and then stretched to exactly 1000x1200 without keeping the
		// aspect ratio. An image already within bounds gives scale 0, and BitmapFactory treats any
		// sample size of 1 or less as 1.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置inJustDecodeBounds为true后，decodeFile并不分配空间
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);
		// 计算图片缩放比
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		if (width > w || height > h) {
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
				BitmapFactory.decodeFile(path, opts));
		return Bitmap.createScaledBitmap(weak.get(), w, h, true);
	}

	public String saveBitmapFile(Bitmap bitmap) {
		// Fixed name per slot (for example appdata/sfz.jpg), so a new pick replaces the previous
		// file for that slot. The JPEG is written at quality 100. The path is returned even if
		// writing failed.
		File file = new File(Environment.getExternalStorageDirectory()
				.toString() + "/appdata/" + tagFlag + ".jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request 1 (gallery): the content URI is turned into a file path through the
			// MediaStore DATA column, because ExifInterface here needs a path.
			if (data != null && null != data) {
				Uri originalUri = data.getData();
				System.out.println("originalUri====" + originalUri);
				if (null != originalUri) {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					System.out.println("path1===" + path);
					ContentResolver cr = this.getContentResolver();

					try {
						Bitmap bitmap = getThumbnail(originalUri, 1000);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The EXIF angle is read from the original file before compression.
					int degree = 0;

					try {
						ExifInterface exifInterface = new ExifInterface(path);
						// 获取图片的旋转信息
						int orientation = exifInterface.getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);
						switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							degree = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							degree = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							degree = 270;
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					System.out.println("drgree===" + degree);

					// 压缩
					compress = new ImageCompress();
					optionsp = new ImageCompress.CompressOptions();
					optionsp.uri = originalUri;
					Bitmap bitmap = compress.compressFromUri(this, optionsp);
					bitmap = ImageCompress.compressImage(bitmap);

					// 保存旋转后的图片（旋转会回收原图）
					Bitmap btmp = rotateBitmapByDegree(bitmap, degree);
					pathphoto = saveBitmapFile(btmp);
					
					// The saved path goes into the slot chosen when the dialog was opened; the
					// other slot is left untouched.
					if ("sfz".equals(tagFlag)) {
						pathIdcard = pathphoto;
						idcard.setImageBitmap(btmp);
					} else if ("yyz".equals(tagFlag)) {
						pathYingyezheng = pathphoto;
						yingyezheng.setImageBitmap(btmp);
					}
					
				}
			}
			break;
		case 2:
			// Request 2 (camera): ignored unless the camera reported RESULT_OK. It also stops with
			// a toast when external storage is not mounted, since the photo file and the saved
			// copy both live there.
			if (resultCode == Activity.RESULT_OK) {
				String sdStatus = Environment.getExternalStorageState();
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					Log.v("TestFile", "SD card is not avaiable/writeable right now.");
					Toast.makeText(this, "请插入sd卡", Toast.LENGTH_SHORT).show();
					return;
				}
				
				compress = new ImageCompress();
				optionsp = new ImageCompress.CompressOptions();
				// photoUri was set in ShowPickDialog or restored in onRestoreInstanceState.
				optionsp.uri = photoUri;
				Bitmap bitmap = compress.compressFromUri(this, optionsp);
				bitmap = ImageCompress.compressImage(bitmap);

				int degree = 0;

				try {
					// photoUri is a file URI, so its path is the file path that ExifInterface can
					// open.
					ExifInterface exifInterface = new ExifInterface(photoUri.getPath());
					// 获取图片的旋转信息
					int orientation = exifInterface.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				Bitmap btmp = rotateBitmapByDegree(bitmap, degree);
				pathphoto = saveBitmapFile(btmp);

				if ("sfz".equals(tagFlag)) {
					pathIdcard = pathphoto;
					idcard.setImageBitmap(btmp);
				}
				if ("yyz".equals(tagFlag)) {
					pathYingyezheng = pathphoto;
					yingyezheng.setImageBitmap(btmp);
				} 
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// Turns the bitmap by the given angle into a new bitmap and recycles the input when a new
		// one was made. On OutOfMemoryError it returns the input unrotated and does not recycle
		// it, so callers always get a usable bitmap.
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * 根据Uri返回Bitmap对象
	 * 
	 * @param uri
	 * @param size 长边的目标尺寸
	 * @return 无法读取尺寸时返回null
	 * @throws java.io.IOException
	 */
	public Bitmap getThumbnail(Uri uri, int size)
			throws FileNotFoundException, IOException {
		Bitmap bitmap = null;
		// The stream is opened twice: the bounds-only decode consumes the first stream, so the
		// real decode needs a fresh one.
		InputStream input = getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		// A size of -1 means the bounds could not be read; the method then returns null without a
		// second decode.
		if (onlyBoundsOptions.outWidth != -1
				&& onlyBoundsOptions.outHeight != -1) {
			// 取宽高中较大的一边
			int originalSize;
			if (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) {
				originalSize = onlyBoundsOptions.outHeight;
			} else {
				originalSize = onlyBoundsOptions.outWidth;
			}
			// Uses integer division of the longer side by size. Example: 3000 and 1000 give 3.0,
			// sample size 2, about 1500 pixels on the long side; 2500 gives 2.0 and sample size 2.
			double ratio = originalSize > size ? originalSize / size : 1.0;
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
			bitmapOptions.inDither = true; // optional
			bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
			input = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
			input.close();
		}
		return bitmap;
	}

	private static int getPowerOfTwoForSampleRatio(double ratio) {
		// Returns the largest power of two not above floor(ratio): 5.7 becomes 5 and then 4. A
		// ratio below 1 gives 0, which is returned as 1.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	@OnClick(R.id.ll_tel)
	public void callCustomer(View v) {
		// Offers a direct call only when a SIM is ready; otherwise it only shows the number.
		// ACTION_CALL starts the call at once and needs the CALL_PHONE permission.
		if (isCanUseSim()) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage("您将拨打客服电话")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:4001234567"));
									startActivity(intent);
								}
							}).create();

			dialog.show();
		} else {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage("您没有SIM卡，客服电话为：4001234567，请用其他手机拨打")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			dialog.show();
		}

	}

	/**
	 * 该方法用于判断手机中是否插入有SIM卡
	 * 
	 * @return true：有
	 */
	public boolean isCanUseSim() {
		try {
			// True only for SIM_STATE_READY. Absent, locked or unknown states, or any exception,
			// give false.
			TelephonyManager mgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the submit progress dialog if one was created, so it does not outlive the
		// activity.
		if (dial != null) {
			dial.hide();
		}
		// 删除临时数据 (kept when the screen is only recreated, e.g. rotated)
		if (isFinishing()) {
			Preference.RemovePreference(getApplicationContext(), "rzName");
			Preference.RemovePreference(getApplicationContext(), "rzCompany");
			Preference.RemovePreference(getApplicationContext(), "rzIdcard");
			Preference.RemovePreference(getApplicationContext(), "pathIdcard");
			Preference.RemovePreference(getApplicationContext(), "pathYingyezheng");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking: onPageStart here and onPageEnd in onPause are paired, with the
		// page name used as given.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page and session opened in onResume.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
