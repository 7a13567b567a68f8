package com.alralor.realsimple.nttc.ui.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.RealSimpleNttcApplication;
import com.alralor.realsimple.nttc.model.RSImageSize;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeImage;
import com.alralor.realsimple.nttc.share.ShareActionProvider;
import com.alralor.realsimple.nttc.ui.activity.BaseActivity;
import com.alralor.realsimple.nttc.ui.widget.helper.PagerFragmentLifeCycle;
import com.alralor.realsimple.nttc.util.ActivityForResult;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.MessageHelper;
import com.alralor.realsimple.nttc.util.RegistrationNavigationUtil;
import com.alralor.realsimple.nttc.util.SharingHelper;
import com.alralor.realsimple.nttc.util.SharingPlatform;
import com.alralor.realsimple.nttc.util.UIUtils;


/**
 * Base Fragment for our fragment hierarchies, contains some common functionality.
 *
 */
public abstract class BaseFragment extends Fragment implements MenuItem.OnMenuItemClickListener , PagerFragmentLifeCycle {
    /**
     * Because the field is static, TAG is always "BaseFragment", even in subclasses;
     * getRunTimeClassName() returns it unless overridden.
     */
    protected static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Static and shared by every instance. It is 2 until the first onCreate, and each onCreate
     * overwrites it with the search_token_min_len resource. onQueryTextSubmit rejects queries
     * whose trimmed length is below it.
     */
    protected static int SEARCH_TOKEN_MIN_LEN = 2;

    /** Default/Basic BaseFragment constructor */
    public BaseFragment() {

    }

    protected LayoutInflater mInflater = null; // our layout inflater
    protected ViewGroup mRootView = null; // reused for fragments

    /**
     * Read once, when the instance is constructed. All sign-in checks and the stored search token
     * go through this object.
     */
    protected RealSimpleNttcApplication mApplication = RealSimpleNttcApplication.getInstance();

    /**
     * Nothing in this class assigns it. While it is null the search and share setup methods return
     * without effect, and closeSearchView fails inside its catch block.
     */
    protected Menu mOptionsMenu = null;
    /**
     * Assigned by setupShareMenuItem from the share_action item. createRecipeShareIntent
     * configures it only when it is non-null.
     */
    protected ShareActionProvider mShareActionProvider = null;
    /**
     * Set by the share-target listener to "facebook", "twitter" or "email", or to "" for any other
     * or unknown package. It starts empty.
     */
    protected String mPlatformFromShareActionProvider = "";
    /**
     * Assigned only by setupSearchMenuAction. onSuggestionClick and closeSearchView dereference
     * it.
     */
    protected SearchView mSearchView = null;

    protected boolean mShowSearchMenuItem = false;
    /**
     * Stored by showRecipeMenuActionBarItems; setupShareMenuItem applies it as the share item's
     * visibility.
     */
    protected boolean mShowShareMenuItem = false;
    
    /**
     * Captured by saveSearchActionView. It lets setupSearchMenuItem reattach the SearchView after
     * a signed-out pass has set the item's action view to null. The whole signed-in branch is
     * skipped while this is null.
     */
    protected View mInitialSearchActionView = null;

    // puts the clicked suggestion into the search view and submits it
    protected SearchView.OnSuggestionListener mSearchSuggestionListener = new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
            // Returning true marks the selection as handled, so the SearchView does not apply its
            // default handling when a suggestion is highlighted.
            return true;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            CursorAdapter adapter = mSearchView.getSuggestionsAdapter();
            // The adapter's getItem returns its cursor moved to the clicked row, so the column
            // read below comes from that suggestion.
            Cursor cursor = (Cursor) adapter.getItem(position);
            // Throws IllegalArgumentException if the suggestion cursor has no
            // SUGGEST_COLUMN_TEXT_1 column.
            int columnIndex = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
            // Passing true submits the query, so onQueryTextSubmit applies the same minimum-length
            // check as typed input.
            mSearchView.setQuery(cursor.getString(columnIndex), true);
            // True means the click is handled, so the SearchView does not launch the suggestion's
            // own intent.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onCreate: " + " savedInstanceState= " + (savedInstanceState != null ? "yes" : "no"));

        // The fragment is attached by onCreate, so getActivity() is available here. Writing the
        // static value affects every BaseFragment instance.
        SEARCH_TOKEN_MIN_LEN = getActivity().getResources().getInteger(R.integer.search_token_min_len);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onInflate: " + " savedInstanceState= " + (savedInstanceState != null ? "yes" : "no"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: fragment: onAttach: ");
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onResume() {
        super.onResume();
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onResume: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onStart: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onStop: ");
        
        // A static call with no fragment argument, so each fragment's onStop closes whatever
        // unlock dialog that utility is showing.
        RegistrationNavigationUtil.dismissPopupUnlockContentDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onDestroy: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onDetach: ");
    }


    /**
     * Override this to put the subclass's name in the lifecycle logs; otherwise every line starts
     * with "BaseFragment".
     */
    protected String getRunTimeClassName() {
        return TAG;
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onCreateView(): " + " savedInstanceState= " + (savedInstanceState != null ? "yes" : "no"));
        // The support Fragment's default returns null, meaning no view, so subclasses that show UI
        // must override this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onViewCreated(): " + " savedInstanceState= " + (savedInstanceState != null ? "yes" : "no"));
        
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onActivityCreated(): " + " savedInstanceState= " + (savedInstanceState != null ? "yes" : "no"));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onViewStateRestored(): " + " savedInstanceState= " + (savedInstanceState != null ? "yes" : "no"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onSaveInstanceState(): " + " savedInstanceState= " + (outState != null ? "yes" : "no"));
    }





    /**
     * The host activity is cast to BaseActivity, so a host of another type throws
     * ClassCastException. The flag tells the dialog whether it was triggered from favorites;
     * onMenuItemClick passes false.
     */
    protected void showPayWall(boolean from_favorites_flag) {
        Bundle extras = new Bundle();
        extras.putInt("ActivityForResultRequest.key", ActivityForResult.RequestCode.LOGIN.getValue());

        RegistrationNavigationUtil.popupUnlockContentDialog(from_favorites_flag, (BaseActivity)getActivity());
    }

    /**
     * Same as showPayWall, but the type string is passed through to the deep-link variant of the
     * dialog.
     */
    protected void deepLinkPayWall(boolean from_favorites_flag, String type) {
        Bundle extras = new Bundle();
        extras.putInt("ActivityForResultRequest.key", ActivityForResult.RequestCode.LOGIN.getValue());

        RegistrationNavigationUtil.deepLinkUnlockContentDialog(from_favorites_flag, (BaseActivity) getActivity(), type);
    }


    /* Navigation */
    public boolean onBackPressed() {
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onBackPressed()");

        // False reports the back press as not consumed by this fragment; subclasses return true
        // when they handle it.
        return false;
    }

    /* Deep link */
    public boolean onDeepLinkInvoked(Bundle intentArgs) {

        // False reports the deep link as not handled by this fragment.
        return false;
    }

    // Called when the download of deep link recipes has ended.
    public void onDeepRecipesDownLoadEnd(int deepRecipesCheckPointTotal) {

        // The default only logs; the checkpoint count is left to overrides.
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onDeepRecipesDownLoadEnd()");
    }
    
    public void onSetupLoginConditionalViewItems(boolean recursive) {
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: setupLoginConditionalViewItems()");
        
    }

    public void onFavoritesRefreshedFromCommunity(boolean recursive){
        CustomLog.d(TAG,getRunTimeClassName() + " fragment: onFavoritesRefreshedFromCommunity()");
    }
    
    /**
     * Treats the fragment whose tag equals the name of the top back-stack entry as current. For
     * example, with 3 entries it reads entry 2's name. This works only when back-stack entries are
     * named with the fragment's tag. It returns null for a null manager, an empty stack, or a name
     * with no matching fragment.
     */
    protected Fragment getCurrentFragment(FragmentManager fm) {
        Fragment currentFragment = null;
        if(null != fm){
            if(fm.getBackStackEntryCount() >= 1) {
                String fragmentTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
                currentFragment =  fm.findFragmentByTag(fragmentTag);
            }
        }
        
        return currentFragment;
    }

    

/* SEARCH / SHARE */
    
    protected void showRecipeMenuActionBarItems(Menu menu, boolean mShowSearchFlag, boolean mShowShareFlag) {
        CustomLog.d(TAG, "showRecipeSearchMenu() showSearchFlag=" + mShowSearchFlag + "; showShareFlag=" + mShowShareFlag + " mOptionsMenu is null=" + (null == menu));
        
        // The menu argument is only null-checked. The setup calls below act on mOptionsMenu, so
        // that field must refer to the same menu for the flags to take effect.
        if(null != menu){

            mShowSearchMenuItem = mShowSearchFlag;
            mShowShareMenuItem = mShowShareFlag;

            setupSearchMenuItem();
            setupShareMenuItem();
            
        }
        
    }

    protected void setupShareMenuItem() {
        if(  null != mOptionsMenu){
            MenuItem mi = mOptionsMenu.findItem(R.id.share_action);
            if(null != mi) {
                // The provider is stored before setupShareActionProvider runs, so overrides of
                // that hook can use mShareActionProvider.
                mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(mi);
                setupShareActionProvider();

                mi.setVisible(mShowShareMenuItem);
            }
        }
    }


    /**
     * Runs each time setupShareMenuItem finds the share item, after mShareActionProvider is
     * refreshed.
     */
    protected void setupShareActionProvider() {
        // override in derived types to configure the share action provider
    }

    /**
     * Call this while the menu still holds its inflated SearchView, before a signed-out
     * setupSearchMenuItem sets the action view to null; otherwise there is nothing to restore
     * later.
     */
    protected void saveSearchActionView() {
        if(  null != mOptionsMenu) {
            MenuItem mi = mOptionsMenu.findItem(R.id.search_action);
            if(null != mi) {
                mInitialSearchActionView = MenuItemCompat.getActionView(mi);
            }
        }
    }

	protected void setupSearchMenuItem() {

        CustomLog.i(TAG,"setupSearchMenuItem: mOptionsMenu=" + (null != mOptionsMenu ? "not null" : "null") + "mInitialSearchActionView=" +
                                         (null != mInitialSearchActionView ? "not null" : "null") +
                "mApplication.isSignedIn()="+ (mApplication.isSignedIn() ?  "true" : "false"));

        if(  null != mOptionsMenu){
            MenuItem mi = mOptionsMenu.findItem(R.id.search_action);
            if(null != mi) {

                // The item stays visible in both branches; for signed-out users a tap leads to the
                // pay wall instead of a search.
                mi.setVisible(true);

                if(mApplication.isSignedIn()) {
                    if(null != mInitialSearchActionView) {
                        // restore the saved search view if the menu item lost it
                        View actionView = MenuItemCompat.getActionView(mi);
                        // The saved view is set only when the item has none, so an existing action
                        // view is never replaced.
                        if(null == actionView){
                            MenuItemCompat.setActionView(mi, mInitialSearchActionView);
                        }

                        // Routes taps to onMenuItemClick, which checks sign-in state again at
                        // click time.
                        mi.setOnMenuItemClickListener(this);

                        setupSearchMenuAction();
                    }
                }
                else {
                    //remove the search view so that no search action takes place
                    View actionView = MenuItemCompat.getActionView(mi);
                    if(null != actionView) {
                        // A View can have only one parent, so it is detached here to allow
                        // setActionView to reattach it later without an IllegalStateException.
                        // A freshly inflated menu's view has no parent yet.
                        ViewGroup actionViewParent = (ViewGroup)actionView.getParent();
                        if (actionViewParent != null) actionViewParent.removeView(actionView);
                    }

                    // With no action view, the item acts as a plain button and its click reaches
                    // the listener set below.
                    MenuItemCompat.setActionView(mi, null);
                    mi.setOnMenuItemClickListener(this); // menu item remains visible, a click shows the pay wall
                }
                
            }
        }
    }


    /* PagerFragmentLifeCycle */
    public void onPagerPauseFragment(){
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onPagerPauseFragment()");
    }


    public void onPagerResumeFragment(){
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onPagerResumeFragment()");
    }

    public boolean onPagerResetStack(){
        CustomLog.d(TAG, getRunTimeClassName() + " fragment: onPagerResetStack()");

        // False reports that this fragment reset nothing.
        return false;
    }


    /* User Community */
    protected boolean needToSignInToCommunity(boolean mDisplayToast) {
        // True whenever the application reports no community sign-in.
        return !mApplication.isCommunitySignedIn();
    }

    protected boolean needToSignIn(boolean displayToast) {
        // True only when the user is not signed in; the short toast appears only in that case and
        // only when displayToast is true.
        boolean result = false;
        
        if(!mApplication.isSignedIn()) {
            result = true;
	        if(displayToast) {
	            MessageHelper.showToastShort(getActivity(), R.string.msg_must_sign_in);
 	        }
        }
        
        return result;
        
    }



    /* Share Recipe */

    protected Intent createRecipeShareIntent(RSRecipe recipe) {
        Intent shareIntent = null;

        // The thumbnail URL is null when the recipe has no thumbnail image, and it is passed to
        // the formatter either way.
        RSRecipeImage picture = recipe.getRecipeImage(RSImageSize.THUMBNAIL);
        String url = null;
        if(null != picture) {
            url = picture.getUrl();
        }

        Resources res = getResources();

        // The body is always formatted for Twitter, whatever target the user later picks.
        String msg = SharingHelper.getFormattedMessageBody(getActivity(), SharingPlatform.TWITTER,
                res.getString(R.string.share_message_try_this_recipe_prefix_text),
                recipe.getHtmlLink(),
                recipe.getHeadline(),
                url);

        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Title and subject come from the recipe, and the formatted message goes in EXTRA_TEXT.
        shareIntent.putExtra(Intent.EXTRA_TITLE, recipe.getTitle());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, recipe.getHeadline());
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

        // when the share intent is created the action provider is initialized
        if(null != mShareActionProvider) {
            // Each call replaces both the provider's intent and its listener, so the most recently
            // created recipe intent is what gets shared.
            mShareActionProvider.setShareIntent(shareIntent);

            // a callback is provided to be notified when an intent has been selected for sharing.
            mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source,
                                                     Intent intent) {

                    ComponentName comp = intent.getComponent();
                    // When the chosen intent has no component, pkgName stays "" and the chain
                    // falls through to the empty platform.
                    String pkgName = "";

                    if(null != comp) {
                        pkgName = comp.getPackageName();
                    }

                    if(SharingHelper.isPackageOfMatchedType( pkgName, SharingPlatform.FACEBOOK)) {
                        mPlatformFromShareActionProvider = "facebook";
                    }
                    else if( SharingHelper.isPackageOfMatchedType( pkgName, SharingPlatform.TWITTER)) {
                        mPlatformFromShareActionProvider = "twitter";
                    }
                    else if( SharingHelper.isPackageOfMatchedType( pkgName, SharingPlatform.EMAIL)) {
                        mPlatformFromShareActionProvider = "email";
                    }
                    else {
                        mPlatformFromShareActionProvider = "";
                    }

                    //return false to allow normal handling of this intent
                    return false;
                }
            });
        }

        return shareIntent;
    }


    protected void setupSearchMenuAction() {

        // setupSearchMenuItem calls this only after checking mOptionsMenu for null; any other
        // caller needs the same guarantee.
        MenuItem mi = mOptionsMenu.findItem(R.id.search_action);
        // The SearchView is wired only when the item exists and UIUtils.hasHoneycomb() returns
        // true.
        if (mi != null && UIUtils.hasHoneycomb()) {

            //The SearchView is set as the action view in the <item> element of the menu definition
            // and is set to allow queries of the current activity.

            mSearchView = (SearchView) mi.getActionView();

            if (mSearchView != null) {
                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

                // Uses the host activity's searchable configuration, which supplies the
                // suggestions that mSearchSuggestionListener reads.
                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                // Lets the user copy a suggestion's text into the box for further editing.
                mSearchView.setQueryRefinementEnabled(true);

                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(final String query) {
                        // Returning true marks the submit as handled, so the SearchView does not
                        // send its default search intent.
                        boolean keepOriginal = true;
					
                        // The token is stored before the length check, so even a rejected query
                        // becomes the token that onSearchRequested reuses.
                        mApplication.setSearchToken(query);

                        // With a minimum of 2, " a " trims to length 1 and gets the toast, while
                        // "ab" calls onPerformSearch("ab"). The untrimmed query is what gets
                        // passed on.
                        if (query != null && query.trim().length() >= SEARCH_TOKEN_MIN_LEN) {
                            onPerformSearch(query);
                        }
                        else {
                            MessageHelper.showToastLong(getActivity(), R.string.search_token_too_short);
                        }

                        return keepOriginal;
                    }

                    @Override
                    public boolean onQueryTextChange(final String query) {
                        // False leaves text-change handling, such as showing suggestions, to the
                        // SearchView.
                        return false;
                    }
                });
				
            }

        }     
        	

    }


    /**
     * Reopens system search prefilled with the last stored token. It returns false without
     * searching when the token is null or empty.
     */
    public boolean onSearchRequested() {

        boolean retCode = false;

        String token = mApplication.getSearchToken();
        if (!TextUtils.isEmpty(token)) {
            // Not selecting the initial query, no app search data and no global search, so the
            // search stays with this app's searchable activity.
            getActivity().startSearch(token,false, null, false);
            retCode = true;
        }
        return retCode;
    }

    public void onPerformSearch(String query) {
        // implemented in derived types
        
    }
    
    public void closeSearchView() {
        // A null mOptionsMenu, a missing search item or a null mSearchView throws here; the
        // exception is caught and logged instead of reaching the caller.
        try  {
            MenuItem menuItem = mOptionsMenu.findItem(R.id.search_action);
            menuItem.collapseActionView();//the searchView.setIconified(true) doesn't update UI by itself
                                            
            mSearchView.setIconified(true);
        	menuItem.collapseActionView();
            mSearchView.setIconified(true);
        }
        catch (Exception ex) {
            CustomLog.e(TAG, "Cannot collapse searchView" + ex.getMessage());
        }
        
    }

    /* ActionBar Menu */ // required for OnMenuItemClickListener

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every click is reported as handled; only search taps by signed-out users do anything
        // here.
        boolean rv = true;
        
        int itemId = item.getItemId();

        // search action requires sign in
        if (itemId == R.id.search_action) {
            if (!mApplication.isSignedIn()) {
                // False because this pay wall comes from the search item, not from favorites.
                showPayWall(false);
            }
        }

        return rv;
    }

    public Bundle loadDfpTargetingBundle() {
        // Returns null when the dfp_is_test_mode_on resource is false; otherwise it returns a
        // bundle with one name/value pair read from resources.
        Bundle customTargetBundle = null;
	    Resources res = getResources();
        boolean testDfp = res.getBoolean(R.bool.dfp_is_test_mode_on);
	    if(testDfp) {
	    	String testModeCustomParamName = res.getString(R.string.dfp_test_mode_custom_param_name);
	    	String testModeCustomParamVal = res.getString(R.string.dfp_test_mode_custom_param_val);
		    customTargetBundle = new Bundle();
	    	customTargetBundle.putString(testModeCustomParamName, testModeCustomParamVal);
	    }
	    
	    return customTargetBundle;
    
    }
}
