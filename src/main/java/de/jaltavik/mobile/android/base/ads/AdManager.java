/*
 * Shows full-screen ads from AdMob, Supersonic and StartApp for one activity, and opens the
 * Supersonic offerwall and SponsorPay offers. The constructor sets up every network and starts
 * loading, so ads can be ready before they are asked for. showAd walks ChatManager.adProviders in
 * order and shows the first ad that is ready. If none is ready, it sets showPendingAd, and the
 * first load or availability callback that then fires shows its ad and clears the flag. Supersonic
 * and SponsorPay start only when ChatManager returns a non-empty Supersonic user id; otherwise
 * supersonic stays null and later calls retry setup.
 */
package de.jaltavik.mobile.android.base.ads;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sponsorpay.publisher.mbe.d;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SuperSonicFreeCreditsActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;

import java.util.HashMap;
import java.util.Vector;

public final class AdManager implements d
{

    // when set, the next ad that finishes loading is shown right away
    boolean showPendingAd;
    /**
     * Stored by a(Intent) and cleared by a() and b(); this class only writes it.
     */
    public Intent pendingIntent;
    /**
     * Null when the user id is empty or setup threw; showAd and showOfferWall take null as a
     * reason to call initSupersonic again.
     */
    public Supersonic supersonic;
    private String supersonicAppKey = "YOUR_SUPERSONIC_APP_KEY";

    StartAppAd startAppAd;

    /**
     * True only between StartApp's onReceiveAd and the next loadStartAppAd call, which sets it
     * back to false.
     */
    boolean startAppAdLoaded;
    /**
     * Once true, requestSponsorPayOffers skips calling initSponsorPay again.
     */
    public boolean sponsorPayReady;

    private Activity activity;
    
	/**
	 * Replaced by a new, already loading instance each time initAdMob runs, including right after
	 * every show.
	 */
	InterstitialAd interstitial;


    
    /**
     * Sets up AdMob first, then Supersonic, then StartApp, then SponsorPay. showPendingAd starts
     * false, so the loads begun here show nothing until showAd asks for an ad.
     */
    public AdManager(Activity activity)
    {
        pendingIntent = null;
        sponsorPayReady = false;
        showPendingAd = false;
        this.activity = activity;
    	initAdMob();
        initSupersonic();
        boolean advertisingEnabled = ChatManager.getInstance().hasPendingRefresh;
        
		ChatManager chatManager = ChatManager.getInstance();
		// The StartApp SDK is set up before the StartAppAd below is created and told to load.
		StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", chatManager.getAppId(activity), false);
        new StringBuilder("initStartApp: return add is ").append(advertisingEnabled ? "enabled" : "disabled");
        startAppAd = new StartAppAd(activity);
        loadStartAppAd();
        initSponsorPay();
    }

    /**
     * Returns true only after a non-empty user id has been passed to the SponsorPay setup call
     * without a RuntimeException. An empty id leaves the flag as it was. A thrown RuntimeException
     * is caught and the current flag is returned, so a failed first try yields false.
     */
    public final boolean initSponsorPay()
    {
        try
        {
            String s = ChatManager.getInstance().getSuperSonicUserId();
            if(s.length() > 0)
            {
                com.sponsorpay.a_2.a("YOUR_SPONSORPAY_APP_ID", s, "YOUR_SPONSORPAY_SECURITY_TOKEN", activity);
                com.sponsorpay.publisher.mbe.a_2.a.k_2 = false;
                sponsorPayReady = true;
            }
        }
        catch(RuntimeException runtimeexception)
        {
            runtimeexception.getLocalizedMessage();
        }
        return sponsorPayReady;
    }

    /**
     * Clears the loaded flag before requesting, so showAd never shows a StartApp ad that is still
     * loading.
     */
    final void loadStartAppAd()
    {
        startAppAdLoaded = false;
        if(startAppAd != null)
            startAppAd.loadAd(new AdEventListener() {

                public final void onReceiveAd(Ad ad)
                {
                    startAppAdLoaded = true;
                    // showPendingAd is cleared before showing, so a waiting request is served
                    // once.
                    if(showPendingAd && startAppAd != null)
                    {
                        showPendingAd = false;
                        startAppAd.showAd();
                        // Starts the next load right after showing, so a later showAd can find a
                        // StartApp ad ready.
                        loadStartAppAd();
                    }
                }

                // A failed load leaves startAppAdLoaded false and starts no new load, so showAd
                // skips StartApp from then on.
                public final void onFailedToReceiveAd(Ad ad)
                {
                }
            });
    }

    /**
     * Registers the interstitial listener before initInterstitial, so callbacks during setup are
     * received. Rewarded-video custom params are set before initRewardedVideo. Any exception, or
     * an empty user id, leaves supersonic null.
     */
    public final void initSupersonic()
    {
        try
        {
            String s = ChatManager.getInstance().getSuperSonicUserId();
            if(s.length() > 0)
            {
                supersonic = SupersonicFactory.getInstance();
                supersonic.setInterstitialListener(new InterstitialListener() {

                    public final void onInterstitialAdClicked()
                    {
                    }

                    public final void onInterstitialAdClosed()
                    {
                    }

                    // Checks the SDK's own isInterstitialAdAvailable instead of the passed flag. A
                    // waiting request is served once, because the flag is cleared before showing.
                    public final void onInterstitialAvailability(boolean available)
                    {
                        if(supersonic != null && supersonic.isInterstitialAdAvailable())
                            if(showPendingAd)
                            {
                                showPendingAd = false;
                                supersonic.showInterstitial();
                            }
                    }

                    public final void onInterstitialInitFail(SupersonicError supersonicerror)
                    {
                    }

                    // Covers the case where an interstitial is already available when setup ends,
                    // so a request made during setup is still served.
                    public final void onInterstitialInitSuccess()
                    {
                        if(supersonic != null && supersonic.isInterstitialAdAvailable())
                            if(showPendingAd)
                            {
                                showPendingAd = false;
                                supersonic.showInterstitial();
                            }
                    }

                    public final void onInterstitialShowFail(SupersonicError supersonicerror)
                    {
                    }

                    public final void onInterstitialShowSuccess()
                    {
                    }
                    
                });
                supersonic.initInterstitial(activity, supersonicAppKey, s);
                // The nickname is URL-encoded and myId is turned into text. The same three params
                // are built again in showOfferWall for the offerwall.
                HashMap hashmap = new HashMap();
                hashmap.put("useClientSideCallbacks", "false");
                ChatManager.getInstance();
                hashmap.put("custom_name", ChatManager.urlEncode(ChatManager.getInstance().myNickname));
                hashmap.put("custom_userid", (new StringBuilder()).append(ChatManager.getInstance().myId).toString());
                SupersonicConfig.getConfigObj().setRewardedVideoCustomParams(hashmap);
                supersonic.setRewardedVideoListener(new RewardedVideoListener() {

                    public final void onRewardedVideoAdClosed()
                    {
                    }

                    public final void onRewardedVideoAdOpened()
                    {
                    }

                    public final void onRewardedVideoAdRewarded(Placement placement)
                    {
                    }

                    public final void onRewardedVideoInitFail(SupersonicError supersonicerror)
                    {
                    }

                    public final void onRewardedVideoInitSuccess()
                    {
                    }

                    public final void onVideoAvailabilityChanged(boolean available)
                    {
                    }

                    public final void onVideoEnd()
                    {
                    }

                    public final void onVideoStart()
                    {
                    }
                });
                supersonic.initRewardedVideo(activity, supersonicAppKey, s);
            } else
            {
                supersonic = null;
            }
        }
        catch(Exception exception)
        {
            supersonic = null;
            exception.printStackTrace();
        }
    }
    
    /**
     * Each call creates a new InterstitialAd, chooses its ad unit from the app_typ string
     * resource, attaches the listener and starts loading at once.
     */
    final void initAdMob()
    {
    	interstitial = new InterstitialAd(activity);
    	// Names are compared without regard to case, so app_typ "Skat" picks the skat unit; any
    	// name not listed gets the default unit.
    	if(activity.getString(R.string.app_typ).equalsIgnoreCase("canasta"))
    		interstitial.setAdUnitId("YOUR_ADMOB_CANASTA_AD_UNIT_ID");
    	else if(activity.getString(R.string.app_typ).equalsIgnoreCase("backgammon"))
    		interstitial.setAdUnitId("YOUR_ADMOB_BACKGAMMON_AD_UNIT_ID");
    	else if(activity.getString(R.string.app_typ).equalsIgnoreCase("knobel"))
    		interstitial.setAdUnitId("YOUR_ADMOB_KNOBEL_AD_UNIT_ID");
    	else if(activity.getString(R.string.app_typ).equalsIgnoreCase("skat"))
    		interstitial.setAdUnitId("YOUR_ADMOB_SKAT_AD_UNIT_ID");
    	else if(activity.getString(R.string.app_typ).equalsIgnoreCase("maumau"))
    		interstitial.setAdUnitId("YOUR_ADMOB_MAUMAU_AD_UNIT_ID");
    	else
    		interstitial.setAdUnitId("YOUR_ADMOB_DEFAULT_AD_UNIT_ID");

    	interstitial.setAdListener(new AdListener(){
    		public final void onAdLoaded(){
    			// After showing a pending ad, initAdMob swaps in a new instance and starts the
    			// next load.
    			if(interstitial.isLoaded())
    				if (showPendingAd)
    				{
    					showPendingAd = false;
    					interstitial.show();
    					initAdMob();
    				}
    			}

    		public final void onAdFailedToLoad(int errorCode){
    			}
    		})
    		;
    	
	    // The emulator is registered as a test device; requests from real devices are built the
	    // same way without that mark.
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .build();
	    interstitial.loadAd(adRequest);
    }
    
    
	
    /**
     * Providers are tried in list order, names are matched without regard to case, and unknown
     * names are skipped. For example, with adProviders ["startapp", "admob"], StartApp not loaded
     * and AdMob loaded, AdMob is shown and the loop stops. If no ad is shown, showPendingAd takes
     * the value of showWhenLoaded, so passing false cancels an earlier waiting request.
     */
    public final void showAd(boolean showWhenLoaded)
    {
        ChatManager chatmanager = ChatManager.getInstance();
        boolean adShown = false;
        Vector adProviders = chatmanager.adProviders;
        for(int i = 0; i < adProviders.size(); i++)
        {
            String s = (String)adProviders.elementAt(i);
            if(s.equalsIgnoreCase("admob"))
            {
                boolean adMobShown = false;
                if(interstitial != null && interstitial.isLoaded())
                {
                    interstitial.show();
                    initAdMob();
                    adMobShown = true;
                }
                if(adMobShown)
                {
                    adShown = true;
                    break;
                }
            } else
            if(s.equalsIgnoreCase("supersonic"))
            {
                boolean supersonicShown = false;
                if(supersonic != null)
                {
                    if(supersonic.isInterstitialAdAvailable())
                    {
                        supersonic.showInterstitial();
                        supersonicShown = true;
                    }
                } else
                {
                    // setup reports availability only later through callbacks, so the loop moves
                    // on to the next provider.
                    initSupersonic();
                }
                if(supersonicShown)
                {
                    adShown = true;
                    break;
                }
            } else
            if(s.equalsIgnoreCase("startapp"))
            {
                boolean startAppShown = false;
                if(startAppAdLoaded)
                {
                    startAppAd.showAd();
                    startAppShown = true;
                    loadStartAppAd();
                }
                if(startAppShown)
                {
                    adShown = true;
                    break;
                }
            }
        }

        if(!adShown)
            showPendingAd = showWhenLoaded;
    }

    /**
     * Sets the offerwall params and listener on every call. An offerwall that is already available
     * is shown at once; otherwise initOfferwall runs, and onOfferwallInitSuccess shows it. Every
     * listener callback except onOfferwallAdCredited resets the activity's button labels. With
     * supersonic null, the labels are reset and setup is retried, so the offerwall opens only on a
     * later call.
     */
    public final void showOfferWall(final SuperSonicFreeCreditsActivity superfreecreditsactivity)
    {
        if(supersonic != null)
        {
            HashMap hashmap = new HashMap();
            hashmap.put("useClientSideCallbacks", "false");
            ChatManager.getInstance();
            hashmap.put("custom_name", ChatManager.urlEncode(ChatManager.getInstance().myNickname));
            hashmap.put("custom_userid", (new StringBuilder()).append(ChatManager.getInstance().myId).toString());
            SupersonicConfig.getConfigObj().setOfferwallCustomParams(hashmap);
            supersonic.setOfferwallListener(new OfferwallListener() {

                public final void onGetOfferwallCreditsFail(SupersonicError supersonicerror)
                {
                    superfreecreditsactivity.resetButtonLabels();
                }

                public final boolean onOfferwallAdCredited(int i, int j, boolean flag)
                {
                    return false;
                }

                public final void onOfferwallClosed()
                {
                    superfreecreditsactivity.resetButtonLabels();
                }

                public final void onOfferwallInitFail(SupersonicError supersonicerror)
                {
                    superfreecreditsactivity.resetButtonLabels();
                }

                public final void onOfferwallInitSuccess()
                {
                    superfreecreditsactivity.resetButtonLabels();
                    supersonic.showOfferwall();
                }

                public final void onOfferwallOpened()
                {
                    superfreecreditsactivity.resetButtonLabels();
                }

                public final void onOfferwallShowFail(SupersonicError supersonicerror)
                {
                    superfreecreditsactivity.resetButtonLabels();
                }

                
            });
            // If no offerwall is available and the user id is empty, nothing starts and the labels
            // are not reset here.
            String s = ChatManager.getInstance().getSuperSonicUserId();
            if(supersonic.isOfferwallAvailable())
                supersonic.showOfferwall();
            else
            if(s.length() > 0)
                supersonic.initOfferwall(superfreecreditsactivity, supersonicAppKey, s);
        } else
        {
            superfreecreditsactivity.resetButtonLabels();
            initSupersonic();
        }
    }

	/**
	 * Both a() and b() clear pendingIntent.
	 */
	@Override
	public final void a() {
		pendingIntent = null;
	}

	@Override
	public final void a(Intent intent) {
		pendingIntent = intent;

	}

	/**
	 * Tries SponsorPay setup lazily if it is not ready yet, and does nothing if that fails. pub0
	 * carries the URL-encoded nickname and pub1 carries myId as text. This instance is passed
	 * along to that call.
	 */
	public final void requestSponsorPayOffers(Activity activity) {
        if(sponsorPayReady || initSponsorPay())
        {
            HashMap hashmap = new HashMap();
            ChatManager.getInstance();
            hashmap.put("pub0", ChatManager.urlEncode(ChatManager.getInstance().myNickname));
            hashmap.put("pub1", (new StringBuilder()).append(ChatManager.getInstance().myId).toString());
            com.sponsorpay.publisher.SponsorPayPublisher.a(com.sponsorpay.a_2.a().a, activity, this, hashmap);
        }		
	}

	@Override
	public final void b() {
		pendingIntent = null;
	}

}
