/*
 * Caches and fills the views of a recipe list row, a recipe detail screen, a step-by-step screen
 * and a shopping-list recipe screen. One of the cacheViewFrom methods runs first against an
 * inflated layout and stores the views it finds in a holder's public fields. The bind methods then
 * write a recipe's title, time, servings, image, tip and notes into those fields, and the show
 * methods swap the main detail view with a tip, note, nutrition or ingredients panel. Every method
 * is static and works on the holder passed in, so a field the chosen cache method never sets stays
 * null. Switching panels saves scroll offsets into the holder and restores them on the way back.
 */
package com.alralor.realsimple.nttc.model.dto;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import com.alralor.realsimple.nttc.R;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alralor.realsimple.nttc.db.DatabaseHelper;
import com.alralor.realsimple.nttc.db.dao.RecipeSponsorDao;
import com.alralor.realsimple.nttc.model.RSImageSize;
import com.alralor.realsimple.nttc.model.RSRecipe;
import com.alralor.realsimple.nttc.model.RSRecipeImage;
import com.alralor.realsimple.nttc.model.RSRecipeNote;
import com.alralor.realsimple.nttc.model.RSRecipeSponsor;
import com.alralor.realsimple.nttc.model.dto.settings.RSStoreSetting;
import com.alralor.realsimple.nttc.service.util.ServiceConstants;
import com.alralor.realsimple.nttc.ui.widget.CustomTextView;
import com.alralor.realsimple.nttc.ui.widget.helper.Keyboard;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.DisplayUtil;
import com.alralor.sdk.util.NetworkUtils;
import com.viewpagerindicator.ViewGroupPageIndicator;

public class RecipeViewHolder {
    /**
     * Appended to the store's displayed-recipe count to build the list header label, so a count of
     * 50 shows as "50 RECIPES".
     */
    public static final String RECIPES_SUFFIX = " RECIPES";
    protected static final String TAG = RecipeViewHolder.class.getSimpleName();
    
    public RelativeLayout mainView;
    public CustomTextView recipeTitle;
    public TextView SponsorTitle;
    public ImageView ImageSponsor;
    public CustomTextView taxonomy;
    public RelativeLayout totalTimeContainer;
    public CustomTextView totalTime;
    public ImageView totalTimeBackground;

    public CustomTextView servesCount;

    public ImageView thumbnail;
    public CustomTextView recipeStatuses;
    public RelativeLayout lockOverlay;

    public CustomTextView recipeTip;
    public CustomTextView myNotesText;

    public Button displayTipBtn;
    public Button closeStepByStepButton;
    public Button displayStepByStepBtn;
    public ImageButton unlockAllRecipesBtn;
    public Button addRecipeToFavoritesBtn;
    public Button addRecipeToShoppingListBtn;
    public LinearLayout ratingChoiceContainer;
    public Button smsIngredientsBtn;
    public Button emailIngredientsBtn;

    public RelativeLayout notesButtonContainer;
    public RelativeLayout videoButtonContainer;

    public LinearLayout recipeDetailDisplayNoteView;
    public RelativeLayout recipeDetailDisplayTipView;
    public RelativeLayout recipeDetailNutritionView;
    public RelativeLayout recipeDetailIngredientsContainerView;

    public LinearLayout recipeDetailMainView;
    public ScrollView recipeDetailScrollView;
    /**
     * The four saved offsets are written by saveScrollViewPosition when a panel opens and read
     * back by restoreScrollViewPosition when it closes. They start at 0, so restoring before any
     * save scrolls to the top-left corner.
     */
    public int recipeDetailMainViewSavedScrollX;
    public int recipeDetailMainViewSavedScrollY;
    public int recipeDetailScrollViewSavedScrollX;
    public int recipeDetailScrollViewSavedScrollY;

    public EditText myNotesEditText;

    public CustomTextView videoTitle;

    public ListView ingredientsListView;
    public ListView nutritionListView;
    public ListView stepsListView;

    /**
     * These header views are looked up only by cacheViewFromRecipeListRow, so they stay null in
     * holders built for the detail, step or shopping screens.
     */
    public RelativeLayout recentlyVisitedOrUnlockRecipesHeaderLayout = null;
    public LinearLayout recentHeaderLabel = null;
    public LinearLayout unlockRecipesHeaderLabel = null;
    public CustomTextView totalRecipesHeaderLabel = null;
    public CustomTextView recentHeaderEmptyFavList = null;

    public LinearLayout interstitialAdHolderView;

    public ViewPager stepsPager;
    public ViewGroupPageIndicator stepsPagerIndicator;

    public ImageView deleteRecipeSwipeThumb = null;

    public RelativeLayout recipeImageContainer;
    public ImageView recipeImage;
    public CustomTextView photoCredit;
    public boolean imagePending;
    public ProgressBar progressView;
    
    /**
     * Shared by every holder and fetched once, on the first list-row cache call that finds it
     * null. It supplies the recipe count for the list header.
     */
    public static RSStoreSetting sStoreSettings;

    
    /**
     * Binds a list-row layout into the holder. The three header labels are searched inside the
     * header layout rather than the whole row, so the row must contain
     * recent_or_unlock_recipes_header_layout or this throws. The total label inside the unlock
     * header also needs unlock_recipes_header_label.
     */
    public static void cacheViewFromRecipeListRow(View v, RecipeViewHolder holder) {
        if (sStoreSettings == null) {
            sStoreSettings = ServiceConstants.getInstance().getStoreSetting();
        }
        holder.mainView = (RelativeLayout) v.findViewById(R.id.recipe_list_view);
        holder.recipeTitle = (CustomTextView) v.findViewById(R.id.title);
        holder.taxonomy = (CustomTextView) v.findViewById(R.id.taxonomy);
        holder.totalTimeContainer = (RelativeLayout) v.findViewById(R.id.total_time_container);
        holder.totalTime = (CustomTextView) v.findViewById(R.id.total_time);
        holder.totalTimeBackground = (ImageView) v.findViewById(R.id.total_time_background);
        holder.thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
        holder.recipeStatuses = (CustomTextView) v.findViewById(R.id.recipe_statuses);
        holder.lockOverlay = (RelativeLayout) v.findViewById(R.id.lock_overlay);
        holder.recipeTip = (CustomTextView) v.findViewById(R.id.recipe_tip);
        holder.recentlyVisitedOrUnlockRecipesHeaderLayout = (RelativeLayout) v
                .findViewById(R.id.recent_or_unlock_recipes_header_layout);
        holder.recentHeaderLabel = (LinearLayout) holder.recentlyVisitedOrUnlockRecipesHeaderLayout
                .findViewById(R.id.recent_recipes_header_label);
        holder.unlockRecipesHeaderLabel = (LinearLayout) holder.recentlyVisitedOrUnlockRecipesHeaderLayout
                .findViewById(R.id.unlock_recipes_header_label);
        holder.totalRecipesHeaderLabel = (CustomTextView) holder.unlockRecipesHeaderLabel
                .findViewById(R.id.total_recipes_header_label);
        // Set here, at cache time, rather than at bind time, because the count comes from the
        // shared store setting and not from any one recipe.
        holder.totalRecipesHeaderLabel
                .setText(sStoreSettings.getNumberOfRecipesDisplayed() + RECIPES_SUFFIX);

        holder.recentHeaderEmptyFavList = (CustomTextView) holder.recentlyVisitedOrUnlockRecipesHeaderLayout
                .findViewById(R.id.recent_recipes_header_empty_fav_list);
        holder.deleteRecipeSwipeThumb = (ImageView) v.findViewById(R.id.delete_swipe_thumb);
    }


    /**
     * Caches the full detail screen. The helper calls must all find their ids, because
     * cacheNotesButtonContainer and cacheVideoButtonContainer search inside a container they have
     * just looked up. The scroll view and main view cached below are what the show methods and the
     * scroll save and restore work on.
     */
    public static void cacheViewFromRecipeDetailView(ViewGroup v, RecipeViewHolder holder) {
        cacheRecipeHeader(v, holder);
        cacheRecipeImageView(v, holder);
        cacheCommunityButtons(v, holder);
        cacheRecipeTipContainer(v, holder);
        cacheVideoButtonContainer(v, holder);
        cacheNotesButtonContainer(v, holder);

        holder.recipeDetailMainView = (LinearLayout) v.findViewById(R.id.recipe_detail_main_view);
        holder.recipeDetailScrollView = (ScrollView) v.findViewById(R.id.recipe_detail_scroll_view);
        holder.displayStepByStepBtn = (Button) v.findViewById(R.id.display_step_by_step_button);
        holder.stepsListView = (ListView) v.findViewById(R.id.steps_root);
        holder.ingredientsListView = (ListView) v.findViewById(R.id.ingredients_list_view);
        holder.recipeDetailNutritionView = (RelativeLayout) v.findViewById(R.id.nutrition_info_view);
        holder.nutritionListView = (ListView) v.findViewById(R.id.recipe_nutrition_guidelines_facts);
        holder.interstitialAdHolderView = (LinearLayout) v.findViewById(R.id.interstitial_ad_holder_view);
    }

    /**
     * Caches the step-by-step screen. No scroll view is cached here, so saveScrollViewPosition and
     * restoreScrollViewPosition do nothing for this holder. The ingredients panel is cached hidden
     * because false is passed as onShoppingList.
     */
    public static void cacheViewFromRecipeDetailStepView(ViewGroup v, RecipeViewHolder holder) {
        cacheRecipeHeader(v, holder);
        cacheVideoButtonContainer(v, holder);
        cacheRecipeDetailStepsNotesButtonContainer(v, holder);
        cacheRecipeIngredientsContainer(v, holder, false);
        holder.stepsPager = (ViewPager) v.findViewById(R.id.recipe_detail_steps_pager);
        holder.stepsPagerIndicator = (ViewGroupPageIndicator) v
                .findViewById(R.id.recipe_detail_steps_pager_indicator);
        holder.recipeDetailMainView = (LinearLayout) v.findViewById(R.id.recipe_detail_main_view);
        holder.closeStepByStepButton = (Button) v.findViewById(R.id.close_step);
    }

    /**
     * Caches only the header, the ingredient list and the two share buttons. Any other bind or
     * show method on this holder would meet null fields.
     */
    public static void cacheViewFromShoppingRecipeDetailView(ViewGroup v, RecipeViewHolder holder) {
        cacheRecipeHeader(v, holder);
        holder.ingredientsListView = (ListView) v.findViewById(R.id.ingredients_list_view);
        holder.emailIngredientsBtn = (Button) v.findViewById(R.id.recipe_shopping_cart_email);
        holder.smsIngredientsBtn = (Button) v.findViewById(R.id.recipe_shopping_cart_sms);
    }

    /**
     * Caches the notes label and the note editor, then sizes the editor panel and hides it until
     * showDisplayNoteView opens it.
     */
    public static void cacheNotesButtonContainer(ViewGroup v, RecipeViewHolder holder) {
        holder.notesButtonContainer = (RelativeLayout) v
                .findViewById(R.id.recipe_detail_note_button_container);
        holder.myNotesText = (CustomTextView) holder.notesButtonContainer.findViewById(R.id.my_notes_text);

        holder.recipeDetailDisplayNoteView = (LinearLayout) v
                .findViewById(R.id.recipe_detail_display_note_view);
        holder.myNotesEditText = (EditText) holder.recipeDetailDisplayNoteView.findViewById(R.id.my_notes_edittext);
        ViewGroup.LayoutParams params = holder.recipeDetailDisplayNoteView.getLayoutParams();
        // Sizes the note panel to 70% of the screen height, truncated: a 1920-pixel-tall display
        // gives (int) 1344.0 = 1344 pixels. requestLayout is needed for the changed params to take
        // effect.
        params.height = (int) (v.getContext().getResources().getDisplayMetrics().heightPixels * .7);
        holder.recipeDetailDisplayNoteView.requestLayout();
        holder.recipeDetailDisplayNoteView.setVisibility(View.GONE);
    }

    /**
     * Step-screen variant of the notes cache. It takes the editor from note_detail_input instead
     * of my_notes_edittext and caches no notes label, so copyRecipeNotesToLabel cannot be used
     * with this holder.
     */
    public static void cacheRecipeDetailStepsNotesButtonContainer(ViewGroup v, RecipeViewHolder holder) {
        holder.recipeDetailDisplayNoteView = (LinearLayout) v
                .findViewById(R.id.recipe_detail_display_note_view);
        holder.myNotesEditText = (EditText) holder.recipeDetailDisplayNoteView.findViewById(R.id.note_detail_input);
        ViewGroup.LayoutParams params = holder.recipeDetailDisplayNoteView.getLayoutParams();
        // The step screen's note panel takes the full screen height rather than the 70% used on
        // the detail screen.
        params.height = v.getContext().getResources().getDisplayMetrics().heightPixels;
        holder.recipeDetailDisplayNoteView.requestLayout();
        holder.recipeDetailDisplayNoteView.setVisibility(View.GONE);
    }

    /**
     * Caches the tip text view, tip button, and the relative layout for display.
     */
    public static void cacheRecipeTipContainer(ViewGroup v, RecipeViewHolder holder) {
        holder.displayTipBtn = (Button) v.findViewById(R.id.display_tip_button);
        holder.recipeTip = (CustomTextView) v.findViewById(R.id.recipe_tip);
        holder.recipeDetailDisplayTipView = (RelativeLayout) v
                .findViewById(R.id.recipe_detail_tip_display_view);
    }

    /**
     * onShoppingList sets the starting visibility of the ingredients panel: VISIBLE when true and
     * GONE when false. showIngredientsView later toggles it.
     */
    public static void cacheRecipeIngredientsContainer(ViewGroup v, RecipeViewHolder holder,
            boolean onShoppingList) {
        holder.recipeDetailIngredientsContainerView = (RelativeLayout) v
                .findViewById(R.id.recipe_detail_ingredients_view);
        holder.ingredientsListView = (ListView) v.findViewById(R.id.ingredients_list_view);
        holder.recipeDetailIngredientsContainerView.setVisibility(onShoppingList ? View.VISIBLE : View.GONE);
    }


    /**
     * Caches the header shared by the detail, step and shopping screens. The sponsor title and
     * image cached here are filled later by bindCachedSponsorHeader.
     */
    public static void cacheRecipeHeader(ViewGroup v, RecipeViewHolder holder) {
        holder.recipeTitle = (CustomTextView) v.findViewById(R.id.detail_header_recipe_title);
        holder.SponsorTitle = (TextView) v.findViewById(R.id.detail_header_sponsor_title);
        holder.ImageSponsor = (ImageView) v.findViewById(R.id.detail_header_sponsor_image);
        holder.totalTimeContainer = (RelativeLayout) v.findViewById(R.id.total_time_container);
        holder.totalTime = (CustomTextView) v.findViewById(R.id.total_time);
        holder.totalTimeBackground = (ImageView) v.findViewById(R.id.total_time_background);
        holder.servesCount = (CustomTextView) v.findViewById(R.id.serves_count);
        holder.taxonomy = (CustomTextView) v.findViewById(R.id.taxonomy);
        holder.unlockAllRecipesBtn = (ImageButton) v.findViewById(R.id.unlock_all_recipes_button);

    }

    /**
     * The container, image and credit cached here are the views that bindCachedRecipeImageView
     * shows and fills.
     */
    public static void cacheRecipeImageView(ViewGroup v, RecipeViewHolder holder) {
        holder.recipeImageContainer = (RelativeLayout) v.findViewById(R.id.detail_image_view_container);
        holder.recipeImage = (ImageView) v.findViewById(R.id.detail_image_view);
        holder.photoCredit = (CustomTextView) v.findViewById(R.id.detail_image_photo_credit);


    }

    /**
     * Only caches the favorites and shopping-list buttons and the rating container; no listeners
     * are attached here.
     */
    public static void cacheCommunityButtons(ViewGroup v, RecipeViewHolder holder) {
        holder.addRecipeToFavoritesBtn = (Button) v.findViewById(R.id.add_to_favorites);
        holder.addRecipeToShoppingListBtn = (Button) v.findViewById(R.id.add_to_shopping_list);
        holder.ratingChoiceContainer = (LinearLayout) v.findViewById(R.id.nc_rating_choices_container);
    }


    /**
     * The title is searched inside the video container, so a layout without
     * recipe_detail_video_container throws here.
     */
    public static void cacheVideoButtonContainer(ViewGroup v, RecipeViewHolder holder) {
        holder.videoButtonContainer = (RelativeLayout) v.findViewById(R.id.recipe_detail_video_container);
        holder.videoTitle = (CustomTextView) holder.videoButtonContainer.findViewById(R.id.video_title_text_view);

    }

    /**
     * Fills the detail screen and needs a holder built by cacheViewFromRecipeDetailView, because
     * it writes to the tip view and the notes label.
     */
    public static void bindCachedRecipeDetailView(Context context, RecipeViewHolder holder, RSRecipe recipe) {
        bindCachedRecipeHeader(holder, recipe);
        bindCachedRecipeImageView(holder, recipe, context);
        holder.recipeTip.setText(recipe.getTip());
        copyRecipeNotesToLabel(context, holder, recipe);
    }

    /**
     * The view holder for notes container has a text view that is synced with note text view.
     */
    public static void copyRecipeNotesToLabel(Context context, RecipeViewHolder holder, RSRecipe recipe) {
        // The text starts empty so that a missing note, a note with null text and a note with
        // empty text all fall through to the default string.
        String temp = "";
        RSRecipeNote note = recipe.getNote();
        if (note != null) {
            temp = note.getNoteText();
        }
        if (TextUtils.isEmpty(temp)) {
            temp = context.getResources().getString(R.string.my_notes_default_item);
        }
        // The label is a single line, so newlines become spaces: "Add salt\nServe" is shown as
        // "Add salt Serve".
        temp = temp.replaceAll("\\n", " ");
        holder.myNotesText.setText(temp);
    }

    /**
     * Copies the text of the note edit field into the notes label, falling back to the default text.
     */
    public static void copyRecipeNotesToLabelFromEditText(Context context, RecipeViewHolder holder) {
        // Reads the current editor text, so edits not yet saved to the recipe are shown in the
        // label. An empty editor brings the default text back.
        String temp = holder.myNotesEditText.getEditableText().toString();
        if (TextUtils.isEmpty(temp)) {
            temp = context.getResources().getString(R.string.my_notes_default_item);
        }
        temp = temp.replaceAll("\\n", " ");
        holder.myNotesText.setText(temp);
    }

    /**
     * The container is made visible on every bind. The loading drawable depends on whether the
     * network is reachable at bind time: a spinner frame when it is, and the no-image drawable
     * when it is not.
     */
    public static void bindCachedRecipeImageView(RecipeViewHolder holder, RSRecipe recipe, Context context) {
        int visibility = View.VISIBLE;
        holder.recipeImageContainer.setVisibility(visibility);
        RSRecipeImage image = recipe.getRecipeImage(RSImageSize.LARGE);
        int defaultImage = R.drawable.default_image;
        int loadingImage;
        if (NetworkUtils.isNetworkReachable(context)) {
            loadingImage = R.drawable.details_photo_frame_spinner;
        } else {
            loadingImage = R.drawable.no_image_available;
        }
        String url = null;
        // With no large image the URL stays null and the credit text is left unchanged. The null
        // URL is still handed to DisplayUtil, which then draws the chosen fallback.
        if (image != null) {
            url = image.getUrl();
            holder.photoCredit.setText(image.getCredit());
        }
        // Any exception from image setup is logged and swallowed, so a bad URL does not stop the
        // rest of the binding.
        try {
            DisplayUtil.setupImageUsingUrl(context, holder.recipeImage, url, defaultImage, loadingImage);
        } catch (Exception e) {
            CustomLog.e(TAG, "recipeDetail: setupImageUsingUrl error: " + e.getMessage());
        }

    }

    /**
     * Used by all three detail-style screens, so it touches only header views that
     * cacheRecipeHeader sets.
     */
    public static void bindCachedRecipeHeader(RecipeViewHolder holder, RSRecipe recipe) {
        String s = recipe.getTitleLowerCase();
        // Html.fromHtml turns markup in the stored title into plain text, so "mac &amp; cheese" is
        // shown as "mac & cheese".
        String s1 = String.valueOf(Html.fromHtml(s));
        holder.recipeTitle.setText(s1);
        String time = recipe.getTotalTime();
        holder.totalTime.setText(time);
        // INVISIBLE rather than GONE keeps the time badge's space in the layout when a recipe has
        // no total time.
        holder.totalTimeContainer.setVisibility(TextUtils.isEmpty(time) ? View.INVISIBLE : View.VISIBLE);
        holder.servesCount.setText(recipe.getServing());
        holder.taxonomy.setText(recipe.getTaxonomyLabel());

    }

    /**
     * source is the sponsor id used for the database lookup, and 0 means no sponsor. criteria
     * decides where the logo URL comes from.
     */
    public static void bindCachedSponsorHeader(Context context, RecipeViewHolder holder, int source,
            Bundle criteria) {
        String url = null;
        int defaultImage = R.drawable.default_image;

        // With no sponsor both sponsor views are hidden and no image is loaded.
        if (source == 0) {
            holder.SponsorTitle.setVisibility(View.GONE);
            holder.SponsorTitle.setVisibility(View.GONE);
            holder.ImageSponsor.setVisibility(View.GONE);
        } else {
            int loadingImage;
            if (NetworkUtils.isNetworkReachable(context)) {
                loadingImage = R.drawable.details_photo_frame_spinner;
            } else {
                loadingImage = R.drawable.no_image_available;
            }

            // The else below belongs to the inner if, so the sponsored-category flag wins over an
            // explicit logo URL. When criteria is null, neither branch runs, the views keep their
            // current visibility and the image is set up with a null URL.
            if (criteria != null)
                if (criteria.getBoolean(RecipeSelectionCriteria.IS_SPONSORED_CATEGORY)) {
                    holder.SponsorTitle.setVisibility(View.VISIBLE);
                    holder.ImageSponsor.setVisibility(View.VISIBLE);
                    RecipeSponsorDao database = DatabaseHelper.getInstance().getRecipeSponsorDao();
                    // Looks up the category sponsor by the source id. The returned sponsor is used
                    // directly for its logo URL.
                    RSRecipeSponsor categorySponsor = database.getCategorySponsor(source);
                    url = categorySponsor.getLogoUrl();
                }
                else if (criteria.getString(RecipeSelectionCriteria.SPONSORED_LOGO_URL) != null) {
                    url = criteria.getString(RecipeSelectionCriteria.SPONSORED_LOGO_URL);
                    holder.SponsorTitle.setVisibility(View.VISIBLE);
                    holder.ImageSponsor.setVisibility(View.VISIBLE);
                }
            // Runs for every nonzero source, even when no URL was found, so the default or loading
            // drawable is applied in that case.
            try {
                DisplayUtil.setupImageUsingUrl(context, holder.ImageSponsor, url, defaultImage, loadingImage);
            } catch (Exception e) {
                CustomLog.e(TAG, "recipeDetail: setupImageUsingUrl error: " + e.getMessage());
            }

        }


    }

    /**
     * slideUp true opens the nutrition panel: it saves scroll offsets, animates the panel in and
     * hides the main view. False reverses this. Only the detail-screen cache sets the nutrition
     * view.
     */
    public static void showNutritionView(Context context, RecipeViewHolder holder, boolean slideUp) {
        if (slideUp) {
            saveScrollViewPosition(holder);
            holder.recipeDetailNutritionView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_in_right));
            holder.recipeDetailMainView.setVisibility(View.GONE);
            holder.recipeDetailNutritionView.setVisibility(View.VISIBLE);
        } else {
            restoreScrollViewPosition(holder);
            holder.recipeDetailNutritionView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_out_left));
            holder.recipeDetailMainView.setVisibility(View.VISIBLE);
            holder.recipeDetailNutritionView.setVisibility(View.GONE);
        }
    }

    /**
     * Same open and close sequence as the nutrition panel, on the ingredients container. That
     * container is set only by cacheRecipeIngredientsContainer, so it works on step-screen
     * holders.
     */
    public static void showIngredientsView(Context context, RecipeViewHolder holder, boolean slideUp) {
        if (slideUp) {
            saveScrollViewPosition(holder);
            holder.recipeDetailIngredientsContainerView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_in_right));
            holder.recipeDetailMainView.setVisibility(View.GONE);
            holder.recipeDetailIngredientsContainerView.setVisibility(View.VISIBLE);

        } else {
            restoreScrollViewPosition(holder);
            holder.recipeDetailIngredientsContainerView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_out_left));
            holder.recipeDetailMainView.setVisibility(View.VISIBLE);
            holder.recipeDetailIngredientsContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * The scroll is posted rather than applied at once, so it runs after the visibility change has
     * been laid out. new Handler() binds to the calling thread's looper, so this must be called
     * from a thread that has one, such as the UI thread.
     */
    protected static void restoreScrollViewPosition(final RecipeViewHolder holder) {
        if (holder.recipeDetailScrollView != null) {
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the main view's saved offsets are applied; the scroll view's saved
                    // offsets are only written to the log.
                    holder.recipeDetailMainView.scrollTo(holder.recipeDetailMainViewSavedScrollX,
                            holder.recipeDetailMainViewSavedScrollY);
                    CustomLog.d(
                            TAG,
                            "scroll restored : ScrollViewSavedScrollX="
                                    + holder.recipeDetailScrollViewSavedScrollX
                                    + " ScrollViewSavedScrollY="
                                    + holder.recipeDetailScrollViewSavedScrollY
                                    + " MainViewSavedScrollX ="
                                    + holder.recipeDetailMainViewSavedScrollX
                                    + " MainViewSavedScrollY ="
                                    + holder.recipeDetailMainViewSavedScrollY);

                }
            });

        }
    }

    /**
     * Called before the main view is hidden, so it records the offsets the user was looking at.
     * The null check on the scroll view makes this a no-op for holders without one.
     */
    protected static void saveScrollViewPosition(RecipeViewHolder holder) {
        if (holder.recipeDetailScrollView != null) {
            holder.recipeDetailScrollViewSavedScrollX = holder.recipeDetailScrollView.getScrollX();
            holder.recipeDetailScrollViewSavedScrollY = holder.recipeDetailScrollView.getScrollY();
            holder.recipeDetailMainViewSavedScrollX = holder.recipeDetailMainView.getScrollX();
            holder.recipeDetailMainViewSavedScrollY = holder.recipeDetailMainView.getScrollY();
            CustomLog.d(
                    TAG,
                    "   scroll saved: ScrollViewSavedScrollX="
                            + holder.recipeDetailScrollViewSavedScrollX
                            + " ScrollViewSavedScrollY="
                            + holder.recipeDetailScrollViewSavedScrollY
                            + " MainViewSavedScrollX ="
                            + holder.recipeDetailMainViewSavedScrollX
                            + " MainViewSavedScrollY ="
                            + holder.recipeDetailMainViewSavedScrollY);
        }
    }

    /**
     * Same open and close sequence as the other panels, applied to the tip view that
     * cacheRecipeTipContainer set.
     */
    public static void showDisplayTipView(Context context, RecipeViewHolder holder, boolean slideUp) {
        if (slideUp) {
            saveScrollViewPosition(holder);
            holder.recipeDetailDisplayTipView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_in_right));
            holder.recipeDetailMainView.setVisibility(View.GONE);
            holder.recipeDetailDisplayTipView.setVisibility(View.VISIBLE);
        } else {
            restoreScrollViewPosition(holder);
            holder.recipeDetailDisplayTipView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_out_left));
            holder.recipeDetailMainView.setVisibility(View.VISIBLE);
            holder.recipeDetailDisplayTipView.setVisibility(View.GONE);
        }
    }

    /**
     * On close, it hides the keyboard for the my_notes_edittext view found in the note panel. On
     * open, it reloads the editor from the recipe's saved note, dropping any unsaved edits.
     */
    public static void showDisplayNoteView(Context context, RecipeViewHolder holder, RSRecipe recipe,
            boolean slideUp) {
        EditText noteEditText = (EditText) holder.recipeDetailDisplayNoteView
                .findViewById(R.id.my_notes_edittext);
        if (!slideUp) {
            Keyboard.hideKeyboard(noteEditText);
        } else {

            String temp = "";
            RSRecipeNote note = recipe.getNote();
            if (note != null)
                temp = note.getNoteText();
            holder.myNotesEditText.setText(temp);

        }
        // Opening saves the scroll offsets before the main view is hidden, and closing restores
        // them after the panel starts sliding out.
        if (slideUp) {
            saveScrollViewPosition(holder);
            holder.recipeDetailDisplayNoteView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_in_right));

            holder.recipeDetailMainView.setVisibility(View.GONE);
            holder.recipeDetailDisplayNoteView.setVisibility(View.VISIBLE);

        } else {
            restoreScrollViewPosition(holder);
            holder.recipeDetailDisplayNoteView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_out_left));
            holder.recipeDetailMainView.setVisibility(View.VISIBLE);
            holder.recipeDetailDisplayNoteView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the four-argument version, except that on open the editor is refilled from the
     * recipe only when getNotesFromRecipeObj is true. When it is false, the editor keeps whatever
     * text it already holds.
     */
    public static void showDisplayNoteView(Context context, RecipeViewHolder holder, RSRecipe recipe,
            boolean slideUp, boolean getNotesFromRecipeObj) {
        EditText noteEditText = (EditText) holder.recipeDetailDisplayNoteView
                .findViewById(R.id.my_notes_edittext);
        if (!slideUp) {
            Keyboard.hideKeyboard(noteEditText);
        } else {
            // A note with null text still gives an empty editor, because temp starts as "" only
            // when the note itself is missing. A present note passes its text through as is.
            if (getNotesFromRecipeObj) {
                String temp = "";
                RSRecipeNote note = recipe.getNote();
                if (note != null)
                    temp = note.getNoteText();
                holder.myNotesEditText.setText(temp);
            }
        }
        // The panel switch matches the four-argument version: save the offsets and slide the panel
        // in, or restore the offsets and slide it out.
        if (slideUp) {
            saveScrollViewPosition(holder);
            holder.recipeDetailDisplayNoteView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_in_right));

            holder.recipeDetailMainView.setVisibility(View.GONE);
            holder.recipeDetailDisplayNoteView.setVisibility(View.VISIBLE);

        } else {
            restoreScrollViewPosition(holder);
            holder.recipeDetailDisplayNoteView.startAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.slide_out_left));
            holder.recipeDetailMainView.setVisibility(View.VISIBLE);
            holder.recipeDetailDisplayNoteView.setVisibility(View.GONE);
        }
    }

}
