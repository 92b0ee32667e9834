/*
 * Downloads an image over HTTP on a background thread and delivers it to an ImageView, a Profile,
 * or both. Which constructor was used decides the path in load: with an activity, the placeholder
 * is set on the UI thread first; with only a view, it is set on the calling thread; with only a
 * profile, the bitmap goes straight to setFirstImageFromLoader. A PlaceholderDrawable records its
 * loader, so a download whose view has since been given another loader's placeholder or image is
 * not shown. Results may also be stored in the profile's bitmapCache by position.
 */
package de.jaltavik.mobile.android.base.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {

   private static final String TAG = ImageLoader.class.getName();
   private ImageView imageView;
   private Activity activity;
   private Profile user;
   private int position;
   
   public ImageLoader() {
      this.imageView = null;
   }
   
   public ImageLoader(Profile user) {
      this.user = user;
   }
   
   public ImageLoader(ImageView firstImageView ) {
      this.imageView = firstImageView; 
   }
   
   public ImageLoader(ImageView firstImageView, Activity activity) {
      this.imageView = firstImageView; 
      this.activity = activity;
   }
   
   /**
    * The only constructor that sets position, the key later used for the profile's bitmapCache;
    * the others leave it at 0.
    */
   public ImageLoader(Profile user, int position, ImageView firstImageView, Activity activity) {
      this.imageView = firstImageView; 
      this.user = user;
      this.position = position;
      this.activity = activity;
   }
   
   /**
    * Returns at once; the download always happens on a new thread, and nothing happens at all if
    * no activity, view or profile was supplied.
    */
   public void load(final String url){
      if(this.activity != null){
         activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
               imageView.setImageDrawable(new PlaceholderDrawable(ImageLoader.this));
               
             new Thread(new Runnable() {
                @Override
                public void run() {
                   final Bitmap bitmap = downloadBitmap(url);
                   // The view's current drawable still being this loader's placeholder is what
                   // shows that no later load has claimed the view.
                   Drawable placeholder = imageView.getDrawable();
                   if (placeholder != null && placeholder instanceof PlaceholderDrawable && ((PlaceholderDrawable) placeholder).owner == ImageLoader.this) {
                        if (activity != null) {
                           activity.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                 imageView.setImageBitmap(bitmap);
                              }
                           });
                        } else {
                           imageView.post(new Runnable() {
                              @Override
                              public void run() {
                                 imageView.setImageBitmap(bitmap);
                              }
                           });
                        }
                     // The view's tag decides extra delivery: a Profile gets the bitmap as its
                     // avatar and a BitmapCallback is notified, both on this worker thread rather
                     // than the UI thread.
                     if(imageView.getTag() != null){
                        if(imageView.getTag() instanceof Profile){
                            ((Profile)imageView.getTag()).avatar = bitmap;
                        }else if(imageView.getTag() instanceof BitmapCallback){
                           ((BitmapCallback)imageView.getTag()).onBitmapLoaded(bitmap);
                        }
                     }
                  } else {
                     if(imageView.getTag() != null){
                        if(imageView.getTag() instanceof Profile){
                            // This clears the avatar on the loader's own user, not on the Profile
                            // held in the tag.
                            user.avatar = null;
                        }
                     }
                  }
                   
                   // The cache is filled whether or not the bitmap was shown.
                   if(user != null){
                      user.bitmapCache.put(position, bitmap);
                   }
                   
                }
             }).start();
               
            }
         });
      }else if(imageView != null){
         // Sets the placeholder on the calling thread, so callers of this branch must be on the UI
         // thread.
         imageView.setImageDrawable(new PlaceholderDrawable(this));
         new Thread(new Runnable() {
            @Override
            public void run() {
               final Bitmap bitmap = downloadBitmap(url);
               // Unlike the activity branch, a null result (non-200 status or undecodable data)
               // leaves the placeholder in place and skips the cache.
               if (bitmap != null) {
                  Drawable placeholder = imageView.getDrawable();
                  if (placeholder != null && placeholder instanceof PlaceholderDrawable && ((PlaceholderDrawable) placeholder).owner == ImageLoader.this) {
                        if (activity != null) {
                           activity.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                 imageView.setImageBitmap(bitmap);
                              }
                           });
                        } else {
                           imageView.post(new Runnable() {
                              @Override
                              public void run() {
                                 imageView.setImageBitmap(bitmap);
                              }
                           });
                        }
                     if(imageView.getTag() != null){
                           if(imageView.getTag() instanceof Profile){
                           Profile user = (Profile)imageView.getTag();
                           user.avatar = bitmap;
                        }else if(imageView.getTag() instanceof BitmapCallback){
                           ((BitmapCallback)imageView.getTag()).onBitmapLoaded(bitmap);
                        }
                     }
                  }
                  
                  
                  if(user != null){
                     user.bitmapCache.put(position, bitmap);
                  }
               }
            }

         }).start();
      }else if (user != null) {
      
      new Thread(new Runnable() {
         @Override
         public void run() {
            final Bitmap bitmap = downloadBitmap(url);
            if (bitmap != null) {
               // Only this path hands the bitmap to the profile through setFirstImageFromLoader.
               user.setFirstImageFromLoader(bitmap);
            }
         }

      }).start();
      }
   }

   /**
    * Each instance decodes the dummy photo resource afresh; the owner field is compared by
    * identity in load.
    */
   private final static class PlaceholderDrawable extends BitmapDrawable {
      ImageLoader owner;
      PlaceholderDrawable(ImageLoader owner) {
         super(BitmapFactory.decodeResource(ChatManager.getInstance().getContext().getResources(), R.drawable.app_icon_fotodummy)); 
         this.owner = owner;
      }
   }
   
   /**
    * Performs a blocking HTTP GET, so load calls it only from worker threads. A non-200 status or
    * an undecodable body yields null, while an empty URL, a missing entity or any exception yields
    * the transparent resource instead.
    */
   public static Bitmap downloadBitmap(String url) {
      Bitmap result = null;
      if (url != null && url.length() > 0) {
         final HttpClient client = new DefaultHttpClient();
         final HttpGet getRequest = new HttpGet(url);

         try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
               return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
               InputStream inputStream = null;
               try {
                  inputStream = entity.getContent();
                  // Wraps the stream in an 8 KB buffer (8 * 1024 = 8192 bytes) for decoding.
                  result = BitmapFactory.decodeStream(new BufferedInputStream(inputStream, 8 * 1024));
               } finally {
                  if (inputStream != null) {
                     inputStream.close();
                  }
                  // Consuming the entity releases the underlying connection even after decoding
                  // fails.
                  entity.consumeContent();
               }
               return result;
            }
         } catch (IOException e) {
            // Aborting discards the half-finished request so its connection is not reused.
            getRequest.abort();
         } catch (IllegalStateException e) {
            getRequest.abort();
         } catch (Exception e) {
            getRequest.abort();
         }
      }
      
      // missing url, missing entity or failed download
      result = BitmapFactory.decodeResource(ChatManager.getInstance().getContext().getResources(), R.drawable.transparent);

      return result;
   }
   
   
   /**
    * Implemented by objects placed in an ImageView's tag to receive the downloaded bitmap; it is
    * called on the download thread.
    */
   public interface BitmapCallback {
      public void onBitmapLoaded(Bitmap loadedBitmap);
   }
}
