/*
 * Lets the user edit the hashtags of one or more objects, whose ids arrive in the launching
 * intent, and then saves only what changed. On start it builds the view model and requests two
 * things: the objects' current tags, which fill the editor, and suggested tags. The suggestions
 * appear as removable system tags when there is one object, or as a clickable line when there are
 * several. Saving compares the editor with the loaded tags and hands removals and additions to the
 * view model, whose save stream drives the spinner, a toast and closing. Back, home and successful
 * saves all close through finish, which returns the object ids to the caller.
 */
package com.milevo.toast.file.view.drive.hashtag;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.EditTextListener;
import com.milevo.toast.file.common.view.KeyboardUtils;
import com.milevo.toast.file.common.view.LoadingIndicator;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.hashtag.HashTag;
import com.milevo.toast.file.model.hashtag.HashTagSaveResponse;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.common.hashtag.setting.HashTagEditText;

import java.util.ArrayList;
import java.util.List;

public class HashTagSettingActivity extends BaseAppCompatActivity {

    @BindView(R.id.scrollview)
    ScrollView scrollView;

    @BindView(R.id.hashtag_edittext)
    HashTagEditText editText;

    @BindView(R.id.save_btn)
    Button saveButton;

    @BindView(R.id.recommended_tag_edittext)
    EditText recommendedTagEditText;

    @BindView(R.id.system_tag_container)
    RelativeLayout systemTagContainer;

    @BindView(R.id.system_tag_edittext)
    HashTagEditText systemTagEditText;

    /**
     * Ids of the objects being edited, copied from the "ARG_OBJECT_IDS" extra. Whether it holds
     * exactly one id decides between single-object and multi-object behaviour throughout the
     * screen.
     */
    private ArrayList<String> objectIds = new ArrayList<>();
    private HashTagViewModel viewModel;
    /**
     * Tags as loaded from the server. clickSaveButton compares the editor against this list, and a
     * successful save resets it to the editor contents.
     */
    private List<String> originalTags = new ArrayList<>();
    /**
     * Filled by clickSaveButton together with removedTags; onSaveSuccess reads both to choose the
     * toast text.
     */
    private List<String> addedTags = new ArrayList<>();
    private List<String> removedTags = new ArrayList<>();
    /**
     * Suggested tags shown in the system-tag box for a single object. On save, any of them missing
     * from that box are treated as deleted by the user.
     */
    private List<String> systemTags = new ArrayList<>();

    /**
     * Created in initViews and released in onDestroy. Between onResume and onPause it passes
     * keyboard events to tagChangeListener.
     */
    private LoadingIndicator keyboardHelper;
    private ScrollToEditListener tagChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_hash_tag_setting);
        init();
    }

    @Override
    protected void onDestroy() {
        if (keyboardHelper != null) {
            keyboardHelper.release();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The order matters: initViews fills objectIds and observeViewModel creates viewModel, and
     * both load calls need them. Running a load before observeViewModel would dereference a null
     * viewModel.
     */
    private void init() {
        initToolbar();
        initLoadingBar();
        initViews();
        observeViewModel();
        loadObjectTags();
        loadRecommendedTags();
    }

    private void initViews() {
        ArrayList<String> list = getIntent().getStringArrayListExtra("ARG_OBJECT_IDS");

        if (list != null) {
            objectIds.addAll(list);
        }

        tagChangeListener = new ScrollToEditListener();

        TouchEffectUtils.applyPressEffect(saveButton);
        keyboardHelper = new LoadingIndicator(this);
        editText.setOnHashTagChangeListener(tagChangeListener);
        // System tags are drawn with a separate item layout from the one used by the main editor.
        systemTagEditText.setHashTagImageSpanItemView(R.layout.system_hash_tag_item);
    }

    private void loadObjectTags() {
        viewModel.loadTags(objectIds);
    }

    private void loadRecommendedTags() {
        viewModel.loadRecommendedTags(objectIds);
    }

    private void observeViewModel() {
        // The provider returns an existing view model for this activity if one is already stored,
        // for example after a configuration change, and only then is this factory unused.
        ViewModelProvider.Factory factory = new HashTagViewModelFactory(new HashTagRepository(), GatherObjectRepository.getInstance());
        viewModel = new ViewModelProvider(this, factory).get(HashTagViewModel.class);
        viewModel.getSaveResult().observe(this, this::onSaveResult);
        viewModel.getTagsResult().observe(this, this::onTagsLoaded);
        viewModel.getRecommendedResult().observe(this, this::onRecommendedTagsLoaded);
    }

    /**
     * LOADING shows the spinner, SUCCESS shows a toast and finishes, and ERROR is reported with a
     * toast rather than the error layout, so the editor stays usable.
     */
    private void onSaveResult(Resource<HashTagSaveResponse> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case SUCCESS:
                onSaveSuccess();

                showLoading(false);
                break;

            case LOADING:
                showLoading(true);
                break;

            case ERROR:
                handleError(resource.error, false);
                showLoading(false);
                break;

            default:
                break;
        }
    }

    /**
     * Only a VolleyError is reported; anything else returns without showing anything.
     * handleNetworkError is tried first, and when it returns true nothing more is shown. Otherwise
     * the message goes either to the full error layout (load failures) or to a toast (save
     * failures).
     */
    private void handleError(Throwable throwable, boolean isErrorLayoutShowable) {
        if (!(throwable instanceof VolleyError)) {
            return;
        }

        NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError((VolleyError) throwable);

        if (handleNetworkError(networkResponseError)) {
            return;
        }

        String errorMessage = networkResponseError.getErrorMessage();

        if (isErrorLayoutShowable) {
            setErrorLayoutMessage(true, errorMessage);
        } else {
            ToastHelper.showToast(errorMessage);

            String detailCode = networkResponseError.getDetailMessageCode();

            // For a save failure carrying detail code "TAG-0002" or "TAG-0001", the screen closes
            // after the toast instead of staying in the editor.
            if (detailCode != null &&
                    (detailCode.equals("TAG-0002") ||
                            detailCode.equals("TAG-0001"))) {
                finish();
            }
        }
    }

    /**
     * A SUCCESS with data enables the editor and fills it. A SUCCESS whose data is null returns
     * without calling showEditor, so whatever LOADING put on screen stays.
     */
    private void onTagsLoaded(Resource<HashTag> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case SUCCESS:
                HashTag tag = resource.data;

                if (tag == null) {
                    return;
                }

                showEditor();
                applyTags(tag.getTags());
                break;

            case LOADING:
                showLoading(true);
                break;

            case ERROR:
                handleError(resource.error, true);
                break;

            default:
                break;
        }
    }

    /**
     * Only SUCCESS is handled. Loading states and failures of the suggestion request change
     * nothing on screen.
     */
    private void onRecommendedTagsLoaded(Resource<HashTag> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case SUCCESS:
                HashTag tag = resource.data;

                if (tag == null) {
                    return;
                }

                showRecommendedOrSystemTags(tag.getTags());
                break;

            default:
                break;
        }
    }

    private void showRecommendedOrSystemTags(List<String> recommendedTags) {
        if (recommendedTags == null || recommendedTags.size() == 0) {
            return;
        }

        // A single object gets its suggestions as removable system tags; several objects get them
        // as a tap-to-add line.
        if (objectIds.size() == 1) {
            showSystemTags(recommendedTags);
        } else {
            showRecommendedTags(recommendedTags);
        }
    }

    private void showEditor() {
        setEmptyState(false, -1);

        saveButton.setVisibility(View.VISIBLE);

        showLoading(false);

        editText.setEnabled(true);

        // Opens the keyboard on the editor and puts focus at its start, so the user can type at
        // once.
        KeyboardUtils.showKeyboard(this, editText);

        editText.focusAndSelectStart();
    }


    /**
     * Example: for one object with added [c] and removed [], the toast is add_hash_tag. For three
     * objects with both additions and removals, it is modify_hash_tags formatted with "3". The
     * final else branch covers the case where both lists are non-empty.
     */
    private void onSaveSuccess() {
        originalTags.clear();
        originalTags.addAll(editText.getHashTags());

        String message;
        boolean isAdded = !addedTags.isEmpty();
        boolean isRemoved = !removedTags.isEmpty();
        String count = String.valueOf(objectIds.size());

        if (objectIds.size() == 1) {
            if (isAdded && !isRemoved) {
                message = getString(R.string.add_hash_tag);
            } else if (!isAdded && isRemoved) {
                message = getString(R.string.delete_hash_tag);
            } else {
                message = getString(R.string.modify_hash_tag);
            }
        } else {
            if (isAdded && !isRemoved) {
                message = getString(R.string.add_hash_tags, count);
            } else if (!isAdded && isRemoved) {
                message = getString(R.string.delete_hash_tags, count);
            } else {
                message = getString(R.string.modify_hash_tags, count);
            }
        }

        ToastHelper.showToast(message);

        finish();
    }

    /**
     * Text still being typed is first turned into tags so that it is counted as a change. Example:
     * original [a, b] and editor [b, c] give removedTags [a] and addedTags [c]. Matching uses
     * List.contains, so it compares by equals.
     */
    @OnClick
    public void clickSaveButton() {
        editText.parseInputToHashTags();

        KeyboardUtils.hideKeyboard(this, editText);

        addedTags.clear();
        removedTags.clear();

        List<String> list = editText.getHashTags();

        for (String tag : originalTags) {
            if (!list.contains(tag)) {
                removedTags.add(tag);
            }
        }

        for (String tag : list) {
            if (!originalTags.contains(tag)) {
                addedTags.add(tag);
            }
        }

        // For a single object, suggested tags missing from the system-tag box are sent through
        // addTagsToObject. That request runs on its own and is neither awaited nor part of the
        // saved diff.
        if (objectIds.size() == 1) {
            List<String> deletedSystemTags = new ArrayList<>();
            List<String> tempList = systemTagEditText.getHashTags();

            for (String tag : systemTags) {
                if (!tempList.contains(tag)) {
                    deletedSystemTags.add(tag);
                }
            }

            if (!deletedSystemTags.isEmpty()) {
                String id = objectIds.get(0);

                viewModel.addTagsToObject(id, deletedSystemTags);
            }
        }

        // When nothing changed, the screen closes without any request. Otherwise the outcome
        // arrives through onSaveResult.
        if (addedTags.isEmpty() && removedTags.isEmpty()) {
            finish();
        } else {
            viewModel.saveTags(objectIds, removedTags, addedTags);
        }
    }

    /**
     * A null or empty list leaves both the baseline and the editor as they were. Tags are appended
     * to originalTags, not used to replace it.
     */
    private void applyTags(List<String> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }

        originalTags.addAll(tags);

        for (String tag : tags) {
            editText.addHashTag(tag);
        }
    }

    /**
     * Back, home and successful saves all end here, so the caller receives result code 30001 and
     * the object ids whichever of these ways the screen closes.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();

        intent.putStringArrayListExtra("ARG_OBJECT_IDS", objectIds);

        setResult(30001, intent);

        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick
    public void onClickLayout() {
        KeyboardUtils.hideKeyboard(this, editText);
    }

    /**
     * Builds text such as "#a  #b"; trim drops the trailing two-space separator. Each tag gets a
     * ClickableSpan that adds the tag to the editor and logs SELECT_RECOMMENDED_TAG.
     */
    private void showRecommendedTags(List<String> recommendedTags) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String tag : recommendedTags) {
            stringBuilder.append("#").append(tag).append("  ");
        }

        String recommendedString = stringBuilder.toString().trim();

        recommendedTagEditText.setText(recommendedString);

        Spannable spannable = new SpannableString(recommendedString);
        int spanStart = 0;

        for (int i = 0; i < recommendedTags.size(); i++) {
            String tag = recommendedTags.get(i);
            ClickableSpan span = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View view) {
                    editText.addHashTag(tag);
                    FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.SELECT_RECOMMENDED_TAG);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Draws the tags without an underline or a background, while they stay
                    // tappable.
                    ds.setUnderlineText(false);
                    ds.bgColor = Color.TRANSPARENT;
                }
            };
            int spanEnd = spanStart + tag.length();

            spannable.setSpan(span, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next start moves past this span, then one "#" and the two-space separator. For
            // tags of length 2 and 3, the spans start at 0 and 5.
            spanStart = spanEnd;
            spanStart += "#".length();
            spanStart += "  ".length();
        }

        recommendedTagEditText.setText(spannable);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it, onClick is
        // never called.
        recommendedTagEditText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showSystemTags(List<String> recommendedTags) {
        // The listener is detached while tags are added in code, so filling the box logs nothing.
        // Once it is reattached, every change the user makes logs DELETE_SYSTEM_TAG, whatever
        // isDeleted is.
        systemTagEditText.setOnHashTagChangeListener(null);

        ViewUtils.setVisible(systemTagContainer, true);

        // systemTags is replaced rather than appended, so the save comparison uses the latest
        // suggestions.
        systemTags.clear();
        systemTags.addAll(recommendedTags);

        for (String tag : recommendedTags) {
            systemTagEditText.addHashTag(tag);
        }

        systemTagEditText.setOnHashTagChangeListener(isDeleted -> FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.DELETE_SYSTEM_TAG));
    }

    @Override
    public void onResume() {
        super.onResume();

        keyboardHelper.setKeyboardListener(tagChangeListener);
    }

    @Override
    public void onPause() {
        keyboardHelper.setKeyboardListener(null);

        super.onPause();
    }

    /**
     * Used as the keyboard listener, it scrolls the page to the editor when the keyboard opens. It
     * is also registered on the editor as its hashtag listener, where it does nothing.
     */
    private class ScrollToEditListener implements EditTextListener, HashTagEditText.OnHashTagChangeListener {

        @Override
        public void scrollToPasswordField(int softKeyboardHeight) {
            // With a duration of 0, the animator jumps straight to the editor's Y offset. The
            // keyboard height argument is not used.
            ObjectAnimator.ofInt(scrollView, "scrollY", (int) editText.getY()).setDuration(0).start();
        }

        @Override
        public void onCloseRequested() {
            // not used
        }

        @Override
        public void onHashTagChanged(boolean isDeleted) {
            // not used
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getCloseIconResId());
        }

        setToolbarTitle(getString(R.string.title_hash_tag_setting));
    }

    @Override
    protected void initLoadingBar() {
        super.initLoadingBar();

        // The error layout's retry reruns loadObjectTags only, so the suggestions are not
        // requested again.
        initErrorLayout(this::loadObjectTags);
    }
}
