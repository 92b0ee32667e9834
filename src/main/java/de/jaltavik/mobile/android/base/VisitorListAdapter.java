/*
 * Renders each Profile as a list row built from a layout resource, filling in its name, avatar,
 * status icons and a subtext line, and wires taps on the row and its images to start activities
 * through the ChatManager singleton. getView reuses the recycled row or inflates a new one, then
 * tags it with the profile so click listeners read the profile from the view rather than from a
 * position. Each child view is then given its image and visibility. The package-visible selectMode
 * and deleteMode flags change what a row tap does, and the ImageLoadGate given to the constructor
 * can hold back avatar loading.
 */
package de.jaltavik.mobile.android.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;

import java.util.List;

public class VisitorListAdapter extends ArrayAdapter<Profile> {

    /**
     * Lets the list's owner pause avatar loading; a null gate means loading is never held back.
     */
    public static abstract interface ImageLoadGate{
        public abstract boolean isImageLoadHeldBack();
    }

	private static final String TAG = VisitorListAdapter.class.getName();
	/**
	 * Layout resource inflated for every row, also handed to ArrayAdapter's constructor.
	 */
	private int rowLayoutId;
	private boolean showNames, showDistance;
	private ImageLoadGate imageGate;
	/**
	 * When either mode flag is true, a row tap opens ReadCardActivity instead of the dialog path,
	 * and deleteMode also adds the "delete_date" extra; both start false.
	 */
	boolean selectMode;
	boolean deleteMode;

	public VisitorListAdapter(Context context, int rowLayoutId, List<Profile> initArrayList, boolean showNames, boolean showDistance, ImageLoadGate imageGate) {
		super(context, rowLayoutId, initArrayList);
		this.rowLayoutId = rowLayoutId;
		this.showNames=showNames;
		this.showDistance=showDistance;
		this.imageGate=imageGate;
		selectMode=false;
		deleteMode=false;
	}


	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions at or past getCount() get a bare inflated row with only the cell background
		// and no data bound, and any recycled view is discarded.
		if (position >= getCount()) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(rowLayoutId, parent, false);
			convertView.setBackgroundResource(R.drawable.cell);
		}else{
			final Profile myUser = getItem(position);
			// A recycled view without the name view is not a row of this layout, so it is replaced
			// by a fresh inflation and the findViewById casts below don't get null.
			if (convertView == null || convertView.findViewById(R.id.userlist_entry_name) == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						rowLayoutId, parent,false);
			}
						
			// The tag carries the profile to the listeners, which read view.getTag() at click
			// time, so a recycled row always acts on the profile currently bound to it.
			convertView.setTag(myUser);
			convertView.setClickable(true);
			convertView.setFocusable(true);
			convertView.setBackgroundDrawable(ChatManager.getInstance().getCellDrawable());
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view){
					final Profile myUser = (Profile) view.getTag();
					if (selectMode || deleteMode){
				    	Intent intent = new Intent(getContext(),ReadCardActivity.class);
				    	intent.putExtra("username",myUser.name);
				    	if (deleteMode) intent.putExtra("delete_date",myUser.name);
				    	ChatManager.getInstance().myUser = (Profile) view.getTag();
				    	getContext().startActivity(intent);
					} else {
						// The dialog opens when the own user is hidden, the target is not flagged,
						// or the target is standard while in card-game mode. Otherwise an
						// advantages prompt is shown, with a message chosen by whether the target
						// is standard.
						if (ChatManager.getInstance().isHidden() || !myUser.isFlagged() || (myUser.isStandard() && ChatManager.getInstance().isCardGame())){
					        // The new Category is stored as ChatManager's current message before
					        // DialogActivity starts.
					        Category category =  new Category(ChatManager.getInstance().myId, 1, -1, -1,ChatManager.getInstance().myNickname, "", myUser, null);
					        ChatManager.getInstance().currentMessage = category;
					        Intent startDialogIntent = new Intent(getContext(), DialogActivity.class);
					        startDialogIntent.putExtra("username",myUser.name);
					        getContext().startActivity(startDialogIntent); 
						} else {
							if (myUser.isStandard()){
								ChatManager.getInstance().showAdvantages(R.string.Advantage_MessageToPlayer,getContext());
							} else {
								ChatManager.getInstance().showAdvantages(R.string.Advantage_VIP,getContext());
							}
						}
					}
				}
			});
			
			// Shared by the avatar button and the vkimage button; unlike the row listener it opens
			// ReadCardActivity whatever selectMode is, after storing the tapped profile as
			// ChatManager.myUser.
			OnClickListener imageClickListener = new OnClickListener(){
				@Override
				public void onClick(View view){
					final Profile myUser = (Profile) view.getTag();
			    	Intent intent = new Intent(getContext(),ReadCardActivity.class);
			    	intent.putExtra("username",myUser.name);
			    	if (deleteMode) intent.putExtra("delete_date",myUser.name);
			    	ChatManager.getInstance().myUser = (Profile) view.getTag();
			    	getContext().startActivity(intent);
				}
			};
			
			final TextView tvName =  (TextView) convertView
					.findViewById(R.id.userlist_entry_name);
			tvName.setText(myUser.name);
			tvName.setTextColor(myUser.getStateColor());

			final RelativeLayout tvBorder =  (RelativeLayout) convertView
					.findViewById(R.id.userlist_entry_image_border);
			
			final ImageButton tvImage =  (ImageButton) convertView
					.findViewById(R.id.userlist_entry_image);
			tvImage.setTag(myUser);

			// Only owner profiles get a bordered avatar; others get an invisible border, a cleared
			// image and no listener, so a recycled row keeps no earlier avatar or click handler.
			if (myUser.isOwner()){
				
				tvBorder.setVisibility(View.VISIBLE);
				Bitmap avatar = myUser.avatar;
				if (avatar != null){
					tvImage.setImageBitmap(avatar);
				} else {
					// The placeholder shows at once; showFirstImage gets the button and this
					// adapter, and is skipped while the gate holds loading back.
					tvImage.setImageResource(R.drawable.app_imageloader01);
					if ((imageGate == null) || (!imageGate.isImageLoadHeldBack())) myUser.showFirstImage(tvImage,this);
				}
				tvImage.setOnClickListener(imageClickListener);
			} else {
				tvBorder.setVisibility(View.INVISIBLE);
				tvImage.setImageBitmap(null);
				tvImage.setOnClickListener(null);		
			}
			
			// Access checks are read in order read-only, write-only, full access, and the first
			// match picks the icon, so a profile that is both read-only and write-only shows the
			// male icon; matching none hides it.
			ImageView tv_check0 = (ImageView) convertView
					.findViewById(R.id.userlist_entry_gender);
			// Each icon is first made visible because a recycled row may still carry GONE from a
			// previous profile; the branches below hide it again when unused.
			tv_check0.setVisibility(View.VISIBLE);
			if (myUser.isReadOnly()){
				tv_check0.setImageResource(R.drawable.icon_male);
			} else {
				if (myUser.isWriteOnly()){
					tv_check0.setImageResource(R.drawable.icon_female);
				} else {
					if (myUser.isFullAccess()){
						tv_check0.setImageResource(R.drawable.icon_couple);
					} else {
						tv_check0.setImageBitmap(null);
						tv_check0.setVisibility(View.GONE);
					}
				}
			}
			
			
			ImageView tv_check_place =  (ImageView) convertView
					.findViewById(R.id.userlist_entry_vip);
			tv_check_place.setVisibility(View.VISIBLE);
			// The icon is hidden only when the profile is neither flagged nor has a kind.
			// Otherwise it starts as place_vip and is replaced by the first matching kind, in the
			// order eight, one, four, three, nine.
			if (!myUser.isFlagged() && !myUser.hasKind()){
				tv_check_place.setImageBitmap(null);
				tv_check_place.setVisibility(View.GONE);
			} else {
				int pid =R.drawable.place_vip;
				if (myUser.isKindEight()){
					pid=R.drawable.icon_playknobel;
		    	}else	if (myUser.isKindOne()){
		    		pid=R.drawable.icon_playskat;
		    	}else	if (myUser.isKindFour()){
		    		pid=R.drawable.icon_playcanasta;
		    	}else	if (myUser.isKindThree()){
		    		pid=R.drawable.bg_icon_playbackgammon;
		    	}else	if (myUser.isKindNine()){
		    		pid=R.drawable.maumau_icon_playmaumau;
		    	}
		    	// For a non-standard flagged profile, place_vip overrides any kind icon. Example:
		    	// a flagged kind-one profile shows place_vip if it is non-standard, and the skat
		    	// icon if it is standard.
		    	if (!myUser.isStandard()){
		    		if (myUser.isFlagged()) pid=R.drawable.place_vip;
		    	}
				tv_check_place.setImageResource(pid);				
			}
			
			ImageView tv_check1 =  (ImageView) convertView
					.findViewById(R.id.userlist_entry_mobile);
			tv_check1.setVisibility(View.VISIBLE);
			if (myUser.online){
				tv_check1.setImageResource(R.drawable.icon_iphone);
			} else {
				tv_check1.setImageBitmap(null);
				tv_check1.setVisibility(View.GONE);
			}

			ImageView tv_check2 =  (ImageView) convertView
					.findViewById(R.id.userlist_entry_afk);
			tv_check2.setVisibility(View.VISIBLE);
			if (myUser.hasBadge()){
				tv_check2.setImageResource(R.drawable.icon_afk);
			} else {
				tv_check2.setImageBitmap(null);
				tv_check2.setVisibility(View.GONE);
			}

			ImageView tv_check3 =  (ImageView) convertView
					.findViewById(R.id.userlist_entry_blocked);
			tv_check3.setVisibility(View.VISIBLE);
			if (myUser.verified){
				tv_check3.setImageResource(R.drawable.icon_ignorieren);
			} else {
				tv_check3.setImageBitmap(null);
				tv_check3.setVisibility(View.GONE);
			}

			ImageView tv_country = (ImageView) convertView
					.findViewById(R.id.userlist_entry_country);
			tv_country.setVisibility(View.VISIBLE);
			// The country icon is hidden for a null or empty code or for "de" in any case. Any
			// other code is looked up as a drawable named "country_" plus the code, so "fr" gives
			// country_fr.
			if ((myUser.countryBanner == null) || (myUser.countryBanner.length()<=0) || (myUser.countryBanner.equalsIgnoreCase("de"))){
				tv_country.setImageBitmap(null);
				tv_country.setVisibility(View.GONE);
			} else {
				Resources activityRes = parent.getResources();
				Context parentContext = parent.getContext();
				String mDrawableName = "country_"+myUser.countryBanner;
				// getIdentifier returns 0 when no drawable has that name.
				int mDrawableId = activityRes.getIdentifier(mDrawableName , "drawable", parentContext.getPackageName());
				tv_country.setImageResource(mDrawableId);
			}
			
			ImageView tv_offline =  (ImageView) convertView
					.findViewById(R.id.userlist_entry_offline);
			// The offline icon shows exactly when hasBalance is false.
			if (myUser.hasBalance()){
				tv_offline.setVisibility(View.GONE);
			} else {
				tv_offline.setImageResource(R.drawable.icon_offline);
				tv_offline.setVisibility(View.VISIBLE);
			}

			TextView tvSubtext =  (TextView) convertView
					.findViewById(R.id.userlist_entry_subtext);
			tvSubtext.setVisibility(View.VISIBLE);
			// showNames wins over showDistance; a distance of 12 shows as "12 km", and with both
			// flags false the subtext is GONE.
			if (showNames){
				tvSubtext.setText(myUser.nickname);
			} else {
				if (showDistance){
					tvSubtext.setText(myUser.distance+" km");
				} else {
					tvSubtext.setVisibility(View.GONE);
				}
			}
			
			       
			final ImageButton bVkImage =  (ImageButton) convertView
					.findViewById(R.id.userlist_entry_vkimage);
			// INVISIBLE rather than GONE keeps the button's space in the row, so the layout
			// doesn't shift between profiles.
			bVkImage.setVisibility((myUser.isNotHidden() || myUser.isOwner()) ? View.VISIBLE : View.INVISIBLE);
			bVkImage.setTag(myUser);
			bVkImage.setOnClickListener(imageClickListener);
			
			// Requests a new layout pass, since several children above may have switched between
			// GONE and VISIBLE.
			convertView.requestLayout();
		}
		
		return convertView;
	}
}
