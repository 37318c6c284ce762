/*
 * Holds the profile and calendar views of UserFragment. onCreateView sets bio, detail, arrows,
 * date, website, icons and banner views, and bindUserViews sets avatar, counts, header and
 * following layouts, and the cover. Each getter returns null until its setter has run, so code
 * that uses a view must run after the matching setup step.
 */
package in.my365.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class UserViewHolder {

    private ImageView avatarImage = null;
    
    private TextView postCount = null;
    private LinearLayout headerLayout = null;

    private TextView followingCount = null;
    private LinearLayout followingLayout = null;
    
    private TextView followerCount = null;
    /**
     * Null on the user tab. bindUserViews reads this null to choose extraView for the cover name
     * and bio.
     */
    private ImageView coverImage = null;
    /**
     * Package-private and set directly. It holds the image_cover view on the user tab, and labels
     * inside it are looked up by id.
     */
    View extraView = null;
    
    /**
     * Shown or hidden by the toggle listener in bindUserViews.
     */
    private ViewGroup detailContainer = null;
    private TextView bioText = null;
    
    /**
     * The prev and next arrows get new click listeners on each showMonth call. Next is made
     * invisible for the current month and any later month.
     */
    private ImageView prevButton = null;
    private ImageView nextButton = null;
    private TextView dateLabel = null;    
    
    private ImageView keyIcon = null;
    private ImageView mailIcon = null;
    private TextView websiteLabel = null;
    
    /**
     * The follow-request banner. It is hidden unless the loaded user has a request received, and
     * it is hidden again once the request is accepted.
     */
    private LinearLayout promoBanner = null;
    
    private TextView promoText = null;
    private Button promoButton = null;
    
    public final ImageView getAvatarImage() {
        return avatarImage;
    }

    public final void setDetailContainer(ViewGroup detailContainer) {
        this.detailContainer = detailContainer;
    }

    public final void setPromoButton(Button promoButton) {
        this.promoButton = promoButton;
    }

    public final void setAvatarImage(ImageView avatarImage) {
        this.avatarImage = avatarImage;
    }

    public final void setHeaderLayout(LinearLayout headerLayout) {
        this.headerLayout = headerLayout;
    }

    public final void setFollowingCount(TextView followingCount) {
        this.followingCount = followingCount;
    }

    public final LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    public final void setCoverImage(ImageView coverImage) {
        this.coverImage = coverImage;
    }

    public final void setFollowingLayout(LinearLayout followingLayout) {
        this.followingLayout = followingLayout;
    }

    public final void setFollowerCount(TextView followerCount) {
        this.followerCount = followerCount;
    }

    public final TextView getFollowingCount() {
        return followingCount;
    }

    public final void setPrevButton(ImageView prevButton) {
        this.prevButton = prevButton;
    }

    public final void setPromoBanner(LinearLayout promoBanner) {
        this.promoBanner = promoBanner;
    }

    public final void setBioText(TextView bioText) {
        this.bioText = bioText;
    }

    public final LinearLayout getFollowingLayout() {
        return followingLayout;
    }

    public final void setNextButton(ImageView nextButton) {
        this.nextButton = nextButton;
    }

    public final void setPostCount(TextView postCount) {
        this.postCount = postCount;
    }

    public final TextView getFollowerCount() {
        return followerCount;
    }

    public final void setKeyIcon(ImageView keyIcon) {
        this.keyIcon = keyIcon;
    }

    public final void setDateLabel(TextView dateLabel) {
        this.dateLabel = dateLabel;
    }

    public final ImageView getCoverImage() {
        return coverImage;
    }

    public final void setMailIcon(ImageView mailIcon) {
        this.mailIcon = mailIcon;
    }

    public final void setWebsiteLabel(TextView websiteLabel) {
        this.websiteLabel = websiteLabel;
    }

    public final TextView getBioText() {
        return bioText;
    }

    public final void setPromoText(TextView promoText) {
        this.promoText = promoText;
    }

    public final ViewGroup getDetailContainer() {
        return detailContainer;
    }

    public final TextView getPostCount() {
        return postCount;
    }

    public final ImageView getPrevButton() {
        return prevButton;
    }

    public final TextView getDateLabel() {
        return dateLabel;
    }

    public final ImageView getNextButton() {
        return nextButton;
    }

    public final ImageView getKeyIcon() {
        return keyIcon;
    }

    public final ImageView getMailIcon() {
        return mailIcon;
    }

    public final TextView getWebsiteLabel() {
        return websiteLabel;
    }

    public final LinearLayout getPromoBanner() {
        return promoBanner;
    }

    public final TextView getPromoText() {
        return promoText;
    }

    public final Button getPromoButton() {
        return promoButton;
    }
    
    
}
