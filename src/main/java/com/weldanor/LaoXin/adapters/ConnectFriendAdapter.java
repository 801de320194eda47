/*
 * Lists friends to invite, in one of two modes fixed at construction: 3 for Facebook friends and 4
 * for address-book contacts. Mode 4 rows show the contact's name or e-mail and a connect or invite
 * state taken from hasRegistered. Tapping an unregistered contact's button asks the hosting
 * activity to send an e-mail invitation. Mode 3 rows always offer an invite; a tap stores the row
 * in selectedFriendIdx and calls performPublish, which sends at once, asks the Facebook
 * LoginManager for publish permission, or does nothing. Sending builds a link share addressed to
 * that friend's Facebook ID and opens Facebook's message dialog.
 */
package com.weldanor.LaoXin.adapters;

import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.weldanor.LaoXin.AddressbookConnectActivity;
import com.weldanor.LaoXin.BaseActivity;
import com.weldanor.LaoXin.LaoXinApp;
import com.weldanor.LaoXin.R;
import com.weldanor.LaoXin.dbcontroller.ReadLaterDatabaseHelper;
import com.weldanor.LaoXin.dbobjects.User;
import com.weldanor.LaoXin.fragments.CopyDlgFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectFriendAdapter extends BaseAdapter {

    /**
     * Caches a row's views in the row's tag so recycled rows skip the view lookups.
     */
    static class ViewHolder {
        public TextView txt_name;
        public TextView txt_status;
        public ImageView img_profilepic;
        public ImageView tgt_connect;
        public ProgressBar progressbar_loadimage;

    }


    /**
     * Publish permission requested when the access token lacks it. hasPublishPermission checks the
     * same string.
     */
    private static final String PERMISSION = "publish_actions";

    private ArrayList<User> listFriend = new ArrayList<User>();
    private BaseActivity context;

    private ReadLaterDatabaseHelper db;

    /**
     * Work that is held until the Facebook permissions allow it. Only POST_STATUS_UPDATE triggers
     * anything in handlePendingAction.
     */
    private enum PendingAction {
        NONE,
        POST_STATUS_UPDATE
    }

    private PendingAction pendingAction = PendingAction.NONE;
    private CopyDlgFragment copyDlgFragment;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private final String PENDING_ACTION_BUNDLE_KEY = "com.weldanor.LaoXin.fragments:PendingAction";

    /**
     * Passed as allowNoToken when a Facebook invite is tapped, so it decides whether the invite
     * goes ahead without an access token.
     */
    private boolean canPresentShareDialog;
    private boolean canPresentShareDialogWithPhotos;
    private ProfileTracker profileTracker;

    private int connectionType; //3 : Facebook friends, 4 : address book contacts
    /**
     * Row of the last tapped Facebook invite. sendMessage and the share callback's success message
     * both read it.
     */
    private int selectedFriendIdx;

    /**
     * Overwritten in getView with the bound row's hasRegistered, so outside that method it
     * reflects whichever row was bound last.
     */
    public boolean isConnect;


    public ConnectFriendAdapter(BaseActivity context, int connectionType) {
        super();
        this.context = context;
        this.connectionType = connectionType;
    }

    public void setList(ArrayList<User> listFriend) {
        this.listFriend = listFriend;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int currentPosition = position;
        View rowView = convertView;
        final ViewHolder holder;


        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.listrow_connect_friend, parent, false);
            holder = new ViewHolder();

            holder.img_profilepic = (ImageView) rowView.findViewById(R.id.img_profilepic);
            holder.tgt_connect = (ImageView) rowView.findViewById(R.id.tgb_Connect);
            holder.txt_name = (TextView) rowView.findViewById(R.id.txt_name);
            holder.txt_status = (TextView) rowView.findViewById(R.id.txt_status);
            holder.progressbar_loadimage = (ProgressBar) rowView.findViewById(R.id.progressbar_loadimage);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        String name = null;
        String profileImage = null;

        // Mode 4 falls back to the e-mail address when displayName is null or empty. For example,
        // a contact whose displayName is an empty string shows its e-mail.
        if(connectionType == 4){
            if(listFriend.get(position).displayName == null || listFriend.get(position).displayName.equals("")){
                name = listFriend.get(position).email;
            }
            else {
                name = listFriend.get(position).displayName;
            }

            isConnect = listFriend.get(position).hasRegistered;

            profileImage = listFriend.get(position).profileImage;
        }
        else if(connectionType == 3) {
            // Mode 3 reads the name and picture from the Facebook info attached to the user.
            name = listFriend.get(position).facebookInfo.name;
            profileImage = listFriend.get(position).facebookInfo.profilePic;
            isConnect = listFriend.get(position).hasRegistered;

        }

        // Mode 3 picture values are loaded by Picasso as an address, and mode 4 values are parsed
        // as a URI and set directly. A null value or any other mode gets the placeholder.
        if (profileImage != null && connectionType == 3) {
            Picasso.with(context).load(profileImage).into(holder.img_profilepic);
        }

        else if(profileImage != null && connectionType == 4){

            // set contact profile picture
            if(profileImage != null) {
                holder.img_profilepic.setImageURI(Uri.parse(profileImage));
            }

        }
        else {
            holder.img_profilepic.setImageResource(R.drawable.empty_photo);
        }

        if (name != null) {
            holder.txt_name.setText(name);
        }

        // In mode 4, hasRegistered chooses between the connect icon with the invited label and the
        // invite icon with the invite label. Mode 3 always uses the invite pair.
        if (connectionType == 4) {
            if (isConnect) {
                holder.tgt_connect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_connect));
                holder.txt_status.setText(context.getResources().getString(R.string.invited));
            } else {
                holder.tgt_connect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_invite));
                holder.txt_status.setText(context.getResources().getString(R.string.inviteFriend));
            }
        }
        else if(connectionType == 3){
            holder.tgt_connect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_invite));
            holder.txt_status.setText(context.getResources().getString(R.string.inviteFriend));
        }

        // The listener captures currentPosition, so each tap acts on the row as it was when bound.
        holder.tgt_connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(connectionType == 3) {

                    selectedFriendIdx = currentPosition;
                    performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);

                }
                else if(connectionType == 4){
                    // Taps on registered contacts do nothing. The cast requires that a mode-4
                    // adapter was created with an AddressbookConnectActivity.
                    if(!listFriend.get(currentPosition).hasRegistered) {
                        //send email invitation
                        ((AddressbookConnectActivity)context).sendEmailInvite(listFriend.get(currentPosition).email);
                    }
                }

            }
        });


        return rowView;
    }

    @Override
    public int getCount() {
        return listFriend.size();
    }

    @Override
    public Object getItem(int position) {
        return listFriend.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reports the result of a Facebook share. A cancel is only logged, and an error shows its
     * message in an alert. A success shows an alert naming the friend at selectedFriendIdx, but
     * only when a post ID came back.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onCancel() {
            Log.d("HelloFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            String title = context.getString(R.string.error);
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            if (result.getPostId() != null) {
                String title = "Invitation has been sent to " + listFriend.get(selectedFriendIdx).facebookInfo.name + " successfully";
                String id = result.getPostId();
                String alertMessage = context.getString(R.string.successfully_posted_post, id);
                showResult(title, alertMessage);
            }
        }

        // The alert has one OK button with no listener, so the button only closes it.
        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(alertMessage)
                    .setPositiveButton(R.string.OK, null)
                    .show();
        }
    };

    /**
     * pendingAction is cleared before the saved action runs, so a second call made while the field
     * is NONE does nothing.
     */
    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_STATUS_UPDATE:
                sendMessage();
                break;
            default:
                break;
        }
    }

    private void sendMessage() {

        List<String> listInvitedFriend = new ArrayList<String>();
        // Invites only the one friend at selectedFriendIdx by putting that Facebook ID alone in
        // the people list.
        String fbID = listFriend.get(selectedFriendIdx).facebookInfo.fbId;
        listInvitedFriend.add(fbID);

        String shareContent = context.getResources().getString(R.string.invite_facebook_content);

        // The title and description come from string resources, and the link points to
        // LAOXIN_LANDINGPAGE.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(context.getResources().getString(R.string.invite_facebook_title))
                .setContentDescription(shareContent)
                .setPeopleIds(listInvitedFriend)
                .setContentUrl(Uri.parse(LaoXinApp.LAOXIN_LANDINGPAGE))
                .build();

        MessageDialog.show(context, linkContent);


    }

    /**
     * True only when there is a current token whose granted permissions include publish_actions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * With a token, the action is stored and then either run now or left pending behind a
     * permission request. Without a token it runs only if allowNoToken is true, and otherwise
     * pendingAction is left as it was. For example, a tap with no token and canPresentShareDialog
     * false sends nothing.
     */
    private void performPublish(PendingAction action, boolean allowNoToken) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
                return;
            } else {
                // We need to get new permissions, then complete the action when we get called back.
                LoginManager.getInstance().logInWithPublishPermissions(this.context, Arrays.asList(PERMISSION));
                return;
            }
        }

        if (allowNoToken) {
            pendingAction = action;
            handlePendingAction();
        }
    }

}
