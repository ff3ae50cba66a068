/*
 * Edits one user tag's name and its offline and push flags, posts the changes, and on success
 * mirrors them into the local stores. initData takes the tag from the intent and records its
 * original values. Checkbox listeners write flag changes straight into the tag, while the name is
 * copied in only when saving. requestEditTag validates the name, closes without a request when
 * nothing changed, and otherwise posts the update. Back and the left button offer a
 * save-or-discard dialog when isChanged reports edits.
 */
package com.dormetro.reader.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.activity.helper.ThemeSettingHelper;
import com.dormetro.reader.app.ReaderApplication;
import com.dormetro.reader.base.BaseLoadingActivity;
import com.dormetro.reader.bean.BaseResult;
import com.dormetro.reader.bean.Tag;
import com.dormetro.reader.manager.HttpManager;
import com.dormetro.reader.network.OnRequestListener;
import com.dormetro.reader.utils.ToastUtils;
import com.dormetro.reader.network.Url;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

public class TagEditActivity extends BaseLoadingActivity {
    /**
     * Set to true by every save attempt, including attempts rejected by validation; this class
     * never resets it.
     */
    public static boolean IS_EDIT_TAG=false;
    private TagEditActivity mActivity;

    private Tag tag;

    private List<Tag> tagList;

    private CheckBox offlineCB;
    private CheckBox pushCB;

    private EditText nameET;

    /**
     * Original values recorded in initData; isChanged compares against them, and a successful save
     * uses oldName to update TAG_NAME_SET.
     */
    private String oldName;
    private int oldOffline;
    private int oldPush;

    /**
     * The user tag list is fetched when the activity object is constructed, before onCreate, and
     * is updated in place after a successful save.
     */
    public TagEditActivity(){
        tagList =ReaderApplication.getUserTag();
    }
    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(this,R.layout.activity_tag_edit,null);
    }

    @Override
    public void initView() {
        setTitle("编辑标签");
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
        setRightTitle("完成");
        mActivity = this;
        nameET = (EditText)findViewById(R.id.edit_tag_name_et);
        // An empty theme package name selects dark text; any other theme selects white.
        if (ReaderApplication.INSTANCE.getmThemePackageName().equals("")) {
            nameET.setTextColor(Color.BLACK);
        } else {
            nameET.setTextColor(Color.WHITE);
        }
        offlineCB = (CheckBox)findViewById(R.id.edit_tag_setting_offline_cb);
        pushCB = (CheckBox)findViewById(R.id.edit_tag_push_cb);
        applyTheme();
        setListener();
    }

    @Override
    public void initData() {
        tag = (Tag)getIntent().getSerializableExtra("tag");
        // The Tag extra must be present, since its fields are read at once.
        oldName = tag.getName();
        oldPush = tag.getPush();
        oldOffline = tag.getOffline();
        nameET.setText(tag.getName());
        nameET.setSelection(nameET.length());
        // A flag value of 1 shows as checked; any other value shows as unchecked.
        if (tag.getOffline() == 1)offlineCB.setChecked(true);else offlineCB.setChecked(false);
        if (tag.getPush() ==1)pushCB.setChecked(true);else pushCB.setChecked(false);
    }

    private void setListener() {
        offlineCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flags change on the tag at once, so isChanged sees them, while the name field is
                // only compared as text until saving.
                if (isChecked) tag.setOffline(1);else tag.setOffline(0);
            }
        });
        pushCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) tag.setPush(1);else tag.setPush(0);
            }
        });
    }

    public boolean checkNameIsLegal(String name) {
        // Accepts one or more ASCII letters, digits, underscores, hyphens or common CJK
        // ideographs; the anchors make find() require the whole name to match, e.g. "my_tag-1"
        // passes and "my tag" fails on the space.
        String regEx = "^[a-zA-Z0-9_\u4e00-\u9fa5-]+$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(name);
        return matcher.find();
    }
    private boolean isChanged(){
        boolean changed = false;

        // The name is compared after trimming, so surrounding spaces alone do not count as a
        // change; only the first difference found is logged.
        if (!oldName.equals(nameET.getText().toString().trim())) {
            LogUtil.i("oldname", "oldname:" + oldName + "|new :" + tag.getName());
            changed = true;
        }else if (oldPush != tag.getPush()){
            LogUtil.i("oldPush", "true");
            changed = true;
        }else if (oldOffline != tag.getOffline()){
            LogUtil.i("oldOffline", "true");
            changed = true;
        }

        return changed;
    }
    private void requestEditTag(){
        // Set before validation, so a rejected attempt still sets it.
        IS_EDIT_TAG=true;
        String name = nameET.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.makeText(mActivity, "请输入标签名称");
        } else {
            // Length is counted in chars after trimming, e.g. "a" (1 char) and any 16-char name
            // are rejected.
            if(name.length()<2 || name.length()>15){
                ToastUtils.makeText(mActivity, "标签名称长度在2-15个字符之间");
            }else {
                boolean isLegal = checkNameIsLegal(name);
                if (!isLegal) {
                    ToastUtils.makeText(mActivity, "标签名中不能有特殊字符");
                }else {
                    // With nothing changed the screen closes without a request and without setting
                    // a result.
                    if(!isChanged()){
                        LogUtil.i("ischanged", "false");
                        finish();
                        return;
                    } else{
                        // A new name already in TAG_NAME_SET is rejected; keeping the old name, as
                        // when only flags change, skips the check.
                        if(!name.equals(oldName) && ReaderApplication.TAG_NAME_SET.contains(name)) {
                            ToastUtils.makeText(mActivity, "标签名称重复");
                            return;
                        }
                    }


                    // The tag is renamed before the post, so the local object holds the new name
                    // even when the request fails.
                    tag.setName(name);
                    AjaxParams params = new AjaxParams();
                    params.put("tagid", "" + tag.getTagid());
                    params.put("offline", "" + tag.getOffline());
                    params.put("name", tag.getName());
                    params.put("push", "" + tag.getPush());
                    HttpManager.getInstance(this).loadData("post", Url.USER_TAG_UPDATE, params, new OnRequestListener() {
                        @Override
                        public void loadDataSuccess(Object t) {
                            BaseResult bResult = (BaseResult)t;
                            // Only a c == 0 reply updates the database, the user tag list and
                            // TAGLIST, and closes the screen with RESULT_OK; otherwise the edit
                            // stays open for another try.
                            if (bResult.getC() == 0) {
                                // Copies the edits into the matching entries of the user tag list
                                // by tag id.
                                for(int i=0;i<tagList.size();i++){
                                    Tag oldTag=tagList.get(i);
                                    if(oldTag.getTagid()==tag.getTagid()){
                                        oldTag.setName(tag.getName());
                                        oldTag.setPush(tag.getPush());
                                        oldTag.setOffline(tag.getOffline());
                                    }
                                }
                                getLocalDataManager().updateUserTag(tag);
                                // The old name is freed and the new one registered, so later
                                // duplicate checks see the rename.
                                ReaderApplication.TAG_NAME_SET.remove(oldName);
                                ReaderApplication.TAG_NAME_SET.add(tag.getName());
                                for (Tag listTag:ReaderApplication.TAGLIST) {
                                    if (listTag.getTagid() == tag.getTagid()) {
                                        listTag.setName(tag.getName());
                                        listTag.setOffline(tag.getOffline());
                                        listTag.setPush(tag.getPush());
                                    }
                                }
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtils.makeText(mActivity, "修改标签失败");
                            }
                        }

                        @Override
                        public void loadDataError(Throwable t, int errorNo, String strMsg) {
                            // The request's own failure toast is shown; the edit stays open.
                        }
                    }, BaseResult.class);
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Unsaved edits prompt the save-or-discard dialog; otherwise back behaves normally.
        if(isChanged()){
            dialogEditTag();

        }else super.onBackPressed();
    }

    public void dialogEditTag(){
        AlertDialog.Builder bDialog=new AlertDialog.Builder(mActivity);
        bDialog.setTitle("保存本次编辑？");
        bDialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saving goes through the same validation, so an invalid name shows a toast and
                // keeps the screen open after the dialog closes.
                requestEditTag();
                dialog.dismiss();
            }
        });
        bDialog.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Discarding closes the screen without any request, so nothing is posted or
                // written locally.
                finish();
            }
        });
        bDialog.show();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void applyTheme() {
        super.applyTheme();
        ThemeSettingHelper.setViewBackgroudColor(mActivity,findViewById(R.id.tag_edit_root_ll),R.color.app_bg);
    }

    @Override
    public void onThemeDefault() {
        setLeftDrawable(R.drawable.btn_left_back_icon_selector);
    }

    @Override
    public void onThemeNight() {
        setLeftDrawable(R.drawable.btn_left_back_icon_selector_night);
    }

    @Override
    protected void onRightClick() {
        requestEditTag();

    }
    @Override
    protected void onLeftCLick() {
        // The left button shares the back key's save-or-discard check.
        onBackPressed();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("用户编辑订阅标签界面");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("用户编辑订阅标签界面");
        MobclickAgent.onPause(this);
    }
}
