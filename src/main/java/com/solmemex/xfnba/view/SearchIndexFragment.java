/*
 * A search screen that sends a keyword either into the saved search history or to the host
 * MainActivity's online search. The keyword comes from an autocomplete field whose suggestions are
 * the stored history, or from two tag views filled from the shared tags in list. Every online path
 * first asks SettingParameter whether the user is VIP; if not, the pay dialog opens. Otherwise
 * showMovFragment(11, keyword, true) is called on the host. initView must run before initData,
 * because initData uses the views it finds.
 */
package com.solmemex.xfnba.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solmemex.xfnba.R;
import com.solmemex.xfnba.adapter.CursorTagsAdapter;
import com.solmemex.xfnba.db.MySharedPreferences;
import com.solmemex.xfnba.db.SettingParameter;
import com.solmemex.xfnba.util.Config;
import com.solmemex.xfnba.util.TagUtil;
import com.solmemex.xfnba.widget.PayDialog;
import com.solmemex.xfnba.widget.TagCloudView;

import java.util.ArrayList;
import java.util.List;

public class SearchIndexFragment extends BaseFragment implements View.OnClickListener {


    private AutoCompleteTextView autoText;
    /**
     * Stores the search history; saveSearchHistory writes a keyword and getSearchList reads the
     * list back for the suggestion adapter.
     */
    MySharedPreferences spf = new MySharedPreferences();
    /**
     * Counts history searches for this fragment instance; starting at 1, only the first two
     * searches skip the VIP check in startResult.
     */
    int searchCount = 1;
    int clickCount = 1;
    /**
     * Tag texts shared by both tag views and their click handlers; a click position is used as an
     * index into this list.
     */
    List<String> list = new ArrayList<>();
    /**
     * Tags currently toggled on; remove(Object) drops only the first equal string.
     */
    List<String> listClick = new ArrayList<>();

    com.moxun.tagcloudlib.view.TagCloudView tcvTags;
    TagCloudView normalTagView;

    private List<String> dataList;
    private ImageButton image;
    private ViewGroup container;

    private Button btnSearchOnline;
    private Button btnSearchMag;


    public static SearchIndexFragment getNewInstance() {
        SearchIndexFragment fragment = new SearchIndexFragment();
        Log.d("Fragment", "new");
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sarch_index;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        autoText = view.findViewById(R.id.search_text);
        tcvTags = (com.moxun.tagcloudlib.view.TagCloudView) view.findViewById(R.id.tcv_tags);
        normalTagView = view.findViewById(R.id.normalTag);
        image = view.findViewById(R.id.search_button);
        container = view.findViewById(R.id.container);
        btnSearchOnline = view.findViewById(R.id.search_online);
        btnSearchMag = view.findViewById(R.id.search_mag);

    }

    @Override
    protected void initData() {

        refreshAd(container);

        dataList=spf.getSearchList();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, dataList);
        autoText.setAdapter(arrayAdapter);
        // Opening the dropdown on focus shows the saved history before anything is typed.
        autoText.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AutoCompleteTextView autoview = (AutoCompleteTextView) v;
                if(hasFocus) {
                    autoview.showDropDown();
                }
            }
        });


        autoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the shown, possibly filtered, suggestions, so the keyword
                // is read from the list that was tapped.
                String skey = (String) parent.getItemAtPosition(position);
                startOnlineSearch(skey, 50);

            }
        });


        // Gives the search image button the theme's selectable background as touch feedback.
        setAnimation();

        image.setOnClickListener(this);
        btnSearchOnline.setOnClickListener(this);
        btnSearchMag.setOnClickListener(this);


        Log.d("Fragment", "onCreateView");
        autoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME send or done, or an Enter key-down, runs the same path as tapping the search
                // button. The listener returns false in every case, so the editor's default action
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                        && (KeyEvent.ACTION_DOWN == event.getAction()))) {

                    onClick(image);
                    return false;
                }
                return false;
            }
        });

        // Must come before setTags and the cloud adapter below, which both read list.
        initCloudTag();


        tcvTags.setOnTagClickListener(new com.moxun.tagcloudlib.view.TagCloudView.OnTagClickListener() {


            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {

                // Each tapped tag view keeps its own selected flag, so a second tap on the same
                // tag removes it from listClick again.
                view.setSelected(!view.isSelected());

                if(view.isSelected()){
                    listClick.add(list.get(position));
                }else{
                    listClick.remove(list.get(position));
                }

                String skey = list.get(position);
                startOnlineSearch(skey, 11);

            }
        });


        normalTagView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {


                // Here the selected flag belongs to the whole tag view, so it flips on every tap,
                // whichever tag was hit.
                normalTagView.setSelected(!normalTagView.isSelected());

                if(normalTagView.isSelected()){
                    listClick.add(list.get(position));
                }else{
                    listClick.remove(list.get(position));
                }


                String skey = list.get(position);
                startOnlineSearch(skey, 11);
            }
        });

        normalTagView.setTags(list);


        setRandomBgView();


        CursorTagsAdapter adapter = new CursorTagsAdapter(list);

        tcvTags.setAdapter(adapter);

        showGDTCPAD();

    }


    private void initCloudTag(){

        // list starts empty and is never null, so the tags are appended once. If initData runs
        // again on the same instance, they are not duplicated.
        if(list == null || list.size() <= 0){
            for(int i = 0; i < Config.CLOUD_TAG.length; i ++){
                list.add(Config.CLOUD_TAG[i]);
            }
        }

    }

    private void setAnimation(){
        final int[] attrs = {R.attr.selectableItemBackground};
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        // The default 0 means no resource was found; setBackgroundResource(0) then clears the
        // background.
        final int backgroundResource = typedArray.getResourceId(0, 0);
        image.setBackgroundResource(backgroundResource);
        // The TypedArray must be recycled after use; the resource id read above stays valid.
        typedArray.recycle();
    }


    @Override
    public void onClick(View v) {
        // Trimming makes whitespace-only input count as empty for the TextUtils.isEmpty checks
        // further on.
        String keyString = autoText.getText().toString().trim();
        switch (v.getId()) {
            // The host activity is cast to MainActivity here and in the search methods, so the
            // fragment only works inside that activity.
            case R.id.search_button:
                ((MainActivity) getActivity()).showGDTCPAD();
                startResult(keyString);
                break;

            case R.id.search_mag:
                startOnlineSearch2(keyString, 1);
                break;

            case R.id.search_online:
                startOnlineSearch(keyString, 11);
                break;
        }
    }

    /**
     * The VIP check comes before the empty check, so a non-VIP user gets the pay dialog even with
     * an empty field. For VIP users, empty input gives a Toast rather than a Snackbar.
     */
    private void startOnlineSearch2(String keyStr, int type){
        SettingParameter settingParameter = new SettingParameter();
        if(settingParameter.getIsVip()){
            if(TextUtils.isEmpty(keyStr)){
                Toast.makeText(getContext(),"请输入关键词", Toast.LENGTH_SHORT).show();
            }else {
                ((MainActivity) getActivity()).showMovFragment(11, keyStr, true);
            }
        }else{
            showVipDialog();
        }
    }

    /**
     * Like startOnlineSearch2, except that empty input is reported with a Snackbar anchored on the
     * tag view. The type argument is not passed on; the host always receives 11.
     */
    private void startOnlineSearch(String keyStr, int type){
        SettingParameter settingParameter = new SettingParameter();
        if(!settingParameter.getIsVip()){
            showVipDialog();
        }else {
            if(TextUtils.isEmpty(keyStr)){
                Snackbar.make(normalTagView, "请输入关键词", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
            }else {
                ((MainActivity) getActivity()).showMovFragment(11, keyStr, true);
            }
        }
    }


    /**
     * Records a keyword in the history and refreshes the suggestions, but never starts an online
     * search itself.
     */
    private void startResult(String keyString){
        if (TextUtils.isEmpty(keyString)) {
            Snackbar.make(container, "请输入关键词", Snackbar.LENGTH_SHORT)
                    .setAction("Action", null).show();
        }else {
            // Trace: the first search runs with searchCount 1 and the second with 2, and both take
            // the else branch. The third arrives at 3, so a non-VIP user gets the pay dialog.
            // searchCount is not incremented on that path, so every later search is blocked too.
            if (searchCount >= 3) {
                SettingParameter settingParameter = new SettingParameter();
                if (settingParameter.getIsVip()) {
                    searchCount++;
                    spf.saveSearchHistory(keyString);
                    // The adapter is rebuilt from the reloaded history so the dropdown includes
                    // the keyword just saved.
                    dataList=spf.getSearchList();
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, dataList);
                    autoText.setAdapter(arrayAdapter);
                } else {
                        showVipDialog();

                }
            }else{
                searchCount++;
                spf.saveSearchHistory(keyString);
                dataList=spf.getSearchList();
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, dataList);
                autoText.setAdapter(arrayAdapter);
            }
        }
    }


    /**
     * Offers a rating dialog; its positive button opens the app's store page via gotoMarket.
     */
    private void showHighOpinion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("评价");
        builder.setMessage("        好评之后即可观赏更多精彩视频，记得好评哦！");
        builder.setPositiveButton("好评", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoMarket();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showVipDialog() {
        // The click listener is attached after show(). Each button dismisses the dialog before
        // moving on, either to the store page or to goToVip.
        final PayDialog payDialog = PayDialog.createDialog(getActivity());
        payDialog.show();
        payDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ok_hao_btn:
                        payDialog.dismiss();
                        gotoMarket();
                        break;
                    case R.id.ok_pay_btn:
                        payDialog.dismiss();
                        goToVip();
                        break;
                }
            }
        });

    }

    private void gotoMarket(){
        // The market scheme needs a store app to handle it; with none installed nothing is
        // started, since startActivity would throw ActivityNotFoundException.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK opens the store page in its own task, apart from this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is not examined; the log line is written and the host's isShowAD is called
        // for any request code.
        super.onActivityResult(requestCode, resultCode, data);
        TagUtil.TagDebug("---Fragment onActivityResult---");
        ((MainActivity)getActivity()).isShowAD();
    }

    //随机颜色
    private void setRandomBgView() {
        // The random backgrounds are generated from the same list that was passed to setTags.
        normalTagView.setRandomBg(list);
    }

}
