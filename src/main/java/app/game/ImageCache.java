/*
 * Loads images from resources through a lazily created shared cache. Each caller decides per load
 * whether the image is kept, and clearCache drops every kept image.
 */
package app.game;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {

   private Hashtable cache = new Hashtable();
   private static ImageCache instance;


   private ImageCache() {}

   public static Image loadImage(String path, boolean keep) {
      if(instance == null) {
         instance = new ImageCache();
      }

      // Adding the leading slash makes "a.png" and "/a.png" share one cache key.
      if(!path.startsWith("/")) {
         path = (new StringBuffer()).append('/').append(path).toString();
      }

      Image image = (Image)instance.cache.get(path);
      if(image == null) {
         // A load failure is printed and null is returned, and null is never cached.
         try {
            image = Image.createImage(path);
         } catch (IOException e) {
            e.printStackTrace();
         }

         if(keep && image != null) {
            instance.cache.put(path, image);
         }
      }

      return image;
   }

   public static void clearCache() {
      if(instance != null) {
         instance.cache.clear();
      }
   }
}
