package in.my365.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one comment row, cached in the row view's tag.
 */
final class CommentViewHolder {
    private RelativeLayout rootLayout;
    private ImageView avatar;
    private TextView nameLabel;
    /**
     * Bound to the comment text.
     */
    private TextView textLabel;
    /**
     * Bound to the comment's created date, formatted with the short date format.
     */
    private TextView dateLabel;
    private Button mentionButton;
    /**
     * photo, actionsLayout and statusIcon are shown together, and only on the row whose panel is
     * open.
     */
    private ImageView photo;
    private RelativeLayout actionsLayout;
    private Button replyButton;
    /**
     * Opens the writer's profile, like taps on the avatar and name label.
     */
    private Button profileButton;
    /**
     * Its listener deletes the comment remotely.
     */
    private Button deleteButton;
    private ImageView statusIcon;

    /**
     * @method getRootLayout
     * @return the layout
     */
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * @method getAvatar
     * @return the thumbnail
     */
    public ImageView getAvatar() {
        return avatar;
    }

    /**
     * @method getNameLabel
     * @return the name label
     */
    public TextView getNameLabel() {
        return nameLabel;
    }

    /**
     * @method getTextLabel
     * @return the label for the comment text
     */
    public TextView getTextLabel() {
        return textLabel;
    }

    /**
     * @method getDateLabel
     * @return the label for the creation date
     */
    public TextView getDateLabel() {
        return dateLabel;
    }

    /**
     * @method getMentionButton
     * @return the mention button
     */
    public Button getMentionButton() {
        return mentionButton;
    }

    /**
     * @method getPhoto
     * @return the photo
     */
    public ImageView getPhoto() {
        return photo;
    }

    /**
     * @method getActionsLayout
     * @return the action row container
     */
    public RelativeLayout getActionsLayout() {
        return actionsLayout;
    }

    /**
     * @method getReplyButton
     * @return the reply button
     */
    public Button getReplyButton() {
        return replyButton;
    }

    /**
     * @method getProfileButton
     * @return the profile button
     */
    public Button getProfileButton() {
        return profileButton;
    }

    /**
     * @method getDeleteButton
     * @return the delete button
     */
    public Button getDeleteButton() {
        return deleteButton;
    }

    /**
     * @method getStatusIcon
     * @return the status icon
     */
    public ImageView getStatusIcon() {
        return statusIcon;
    }

    /**
     * @method setRootLayout
     * @param rootLayout
     */
    public void setRootLayout(RelativeLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    /**
     * @method setAvatar
     * @param avatar
     */
    public void setAvatar(ImageView avatar) {
        this.avatar = avatar;
    }

    /**
     * @method setNameLabel
     * @param nameLabel
     */
    public void setNameLabel(TextView nameLabel) {
        this.nameLabel = nameLabel;
    }

    /**
     * @method setTextLabel
     * @param textLabel
     */
    public void setTextLabel(TextView textLabel) {
        this.textLabel = textLabel;
    }

    /**
     * @method setDateLabel
     * @param dateLabel
     */
    public void setDateLabel(TextView dateLabel) {
        this.dateLabel = dateLabel;
    }

    /**
     * @method setMentionButton
     * @param mentionButton
     */
    public void setMentionButton(Button mentionButton) {
        this.mentionButton = mentionButton;
    }

    /**
     * @method setPhoto
     * @param photo
     */
    public void setPhoto(ImageView photo) {
        this.photo = photo;
    }

    /**
     * @method setActionsLayout
     * @param actionsLayout
     */
    public void setActionsLayout(RelativeLayout actionsLayout) {
        this.actionsLayout = actionsLayout;
    }

    /**
     * @method setReplyButton
     * @param replyButton
     */
    public void setReplyButton(Button replyButton) {
        this.replyButton = replyButton;
    }

    /**
     * @method setProfileButton
     * @param profileButton
     */
    public void setProfileButton(Button profileButton) {
        this.profileButton = profileButton;
    }

    /**
     * @method setDeleteButton
     * @param deleteButton
     */
    public void setDeleteButton(Button deleteButton) {
        this.deleteButton = deleteButton;
    }

    /**
     * @method setStatusIcon
     * @param statusIcon
     */
    public void setStatusIcon(ImageView statusIcon) {
        this.statusIcon = statusIcon;
    }
}
