/*
 * Static helpers for the duplicate-file screens: groupFilesBySize walks a folder tree and buckets
 * paths by byte length, and getDuplicates returns every path whose bucket holds more than one
 * file. getIconByExtension classifies a path by extension, records the file type on the AppInfo
 * and returns an icon or thumbnail, with decodeImageFile for images. getIconAndPosition and
 * getIconAndAppName fill a DuplicateGroup and its AppInfo children from this. The check and
 * uncheck methods flip clean flags and keep the group's "checked / total" label and clean state in
 * step; the rest animate the delete button and progress bar and compute an MD5 hex digest over a
 * file's leading bytes.
 */
package com.soltanor.cleanerApp.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Object.AppInfo;
import com.soltanor.cleanerApp.Object.DuplicateGroup;
import com.soltanor.cleanerApp.cpu.AccessibilityUtils;
import com.soltanor.cleanerApp.cpu.FileSizeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class CleanHelper {
  /**
   * Adds every regular file under rootPath to data, keyed by its length in bytes, recursing into
   * subfolders; e.g. two 1024-byte files anywhere in the tree end up in the same list under 1024L.
   */
  public static void groupFilesBySize(String rootPath, HashMap<Long, ArrayList<String>> data) {
    File rootDirectory = new File(rootPath);

    // Get all the files and directories in root.
    String fileList[] = rootDirectory.list();

    // An unlistable or unreadable folder is skipped silently, so its files are simply missing from
    // data.
    if ( fileList == null || ! rootDirectory.canRead() )
      return;
    for ( int cnt = 0, max = fileList.length; cnt < max; cnt++ ) {
      // Recursively call this method on all the entries inside the current
      // root.
      File item = new File(rootPath + "/" + fileList[cnt]);
      if ( item.isFile() ) {
        // Group files by their size.
        long size = item.length();
        ArrayList<String> list = data.get(size);
        // First file of a given size creates the bucket; later files of that size append to it.
        if ( list == null ) {
          list = new ArrayList<String>();
          data.put(size, list);
        }
        list.add(item.getAbsolutePath());
      }
      else if ( item.isDirectory() ) {
        CleanHelper.groupFilesBySize(item.getAbsolutePath(), data);
      }
    }
  }

  /**
   * Marks the child at position as checked, recounts the group label and sets the state: any
   * unchecked child gives CHECKED_PARTIAL, otherwise CHECKED_ALL. E.g. 3 children with 2 checked
   * gives "2 / 3" and CHECKED_PARTIAL; position must be a valid index or get throws.
   */
  public static void checkItemDuplicate(ArrayList<AppInfo> apps, int position,
      DuplicateGroup group) {
    AppInfo childDuplicate = apps.get(position);
    childDuplicate.setClean(true);
    group.setAppScans(apps);
    int numberOfItemCleaned = 0;
    for ( AppInfo item : group.getAppScans() ) {
      if ( item.isClean() )
        numberOfItemCleaned++;
    }
    group.setNumFileDelete(numberOfItemCleaned + " / " + group.getAppScans().size());
    for ( int index = 0; index < apps.size(); index++ ) {
      if ( apps.get(index).isClean() == false ) {
        group.setCleanState(DuplicateGroup.CHECKED_PARTIAL);
        break;
      }
      else if ( index == (apps.size() - 1) ) {// da check het cuoi cung
        group.setCleanState(DuplicateGroup.CHECKED_ALL);
      }
    }
  }

  /**
   * Checks every child and sets the label to "n / n" and the state to CHECKED_ALL.
   */
  public static void checkListDuplicate(ArrayList<AppInfo> apps, DuplicateGroup group) {
    for ( AppInfo item : apps ) {
      item.setClean(true);
    }
    // n is taken from the group's current list before apps replaces it on the next line.
    group.setNumFileDelete(group.getAppScans().size() + " / " + group.getAppScans().size());
    group.setAppScans(apps);
    group.setCleanState(DuplicateGroup.CHECKED_ALL);
  }

  /**
   * Decodes file scaled down by a power of two so it stays at least width by height; e.g. a
   * 400x300 image for 48x48 targets tries 2 (200x150), then 4 (100x75), and stops because 8 would
   * give 50x37, so 100x75 pixels are decoded.
   */
  public static Bitmap decodeImageFile(File file, int width, int height) {
    try {
      // decode image size
      BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
      // Reads only the dimensions into boundsOptions.outWidth and boundsOptions.outHeight,
      // without allocating pixels.
      boundsOptions.inJustDecodeBounds = true;
      FileInputStream input = new FileInputStream(file);
      BitmapFactory.decodeStream(input, null, boundsOptions);
      input.close();
      // find scale size
      int scale = 1;
      // Both dimensions must stay at or above the target after the next halving, so the result is
      // never smaller than requested.
      while (boundsOptions.outWidth / scale / 2 >= width && boundsOptions.outHeight / scale / 2 >= height) {
        scale *= 2;
      }
      // decode with inSampleSize
      BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
      decodeOptions.inSampleSize = scale;
      // A second stream is opened because the bounds pass has already consumed the first.
      input = new FileInputStream(file);
      Bitmap bitmap = BitmapFactory.decodeStream(input, null, decodeOptions);
      input.close();
      return bitmap;
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    // Returns null on a missing or unreadable file or when memory runs out.
    return null;
  }

  /**
   * Returns the files of every size bucket that holds two or more paths from folders[0] and, if
   * present, folders[1]. Equal size is the only test, and output order follows HashMap iteration,
   * which is unspecified.
   */
  public static ArrayList<File> getDuplicates(File[] folders) {

    ArrayList<File> duplicates = new ArrayList<File>();
    HashMap<Long, ArrayList<String>> pathsBySize = new HashMap<Long, ArrayList<String>>();
    // folders must hold at least one element; an empty array throws here, outside the try.
    CleanHelper.groupFilesBySize(folders[0].getAbsolutePath(), pathsBySize);
    try {
      // A one-element array ends up here and only the first folder is scanned.
      CleanHelper.groupFilesBySize(folders[1].getAbsolutePath(), pathsBySize);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
    }
    for ( ArrayList<String> paths : pathsBySize.values() ) {
      if ( paths.size() > 1 ) {
        for ( String value : paths ) {
          duplicates.add(new File(value));
        }
      }
    }
    return duplicates;
  }

  /**
   * Returns the MD5 digest of the file's leading bytes as lowercase hex, without leading zeros
   * since BigInteger drops them, or "" if reading fails or MD5 is unavailable (the
   * RuntimeException is caught below).
   */
  public static String getHash(File file) {
    String hash = "";
    try {
      MessageDigest digest;
      try {
        digest = MessageDigest.getInstance("MD5");
      }
      catch (NoSuchAlgorithmException e) {
        throw new RuntimeException("Cannot initialize MD5 hash function", e);
      }
      FileInputStream input = new FileInputStream(file);
      BigInteger number;
      // larger files are hashed only over their first part
      if ( file.length() > 1048576L ) {
        byte[] buffer = new byte[(int) (file.length() / 100)];
        input.read(buffer);
        input.close();
        number = new BigInteger(1, digest.digest(buffer));
      }
      else if ( file.length() > 10240L ) {
        byte[] buffer = new byte[(int) file.length() / 10];
        input.read(buffer);
        input.close();
        number = new BigInteger(1, digest.digest(buffer));
      }
      else {
        byte[] buffer = new byte[(int) file.length()];
        input.read(buffer);
        input.close();
        number = new BigInteger(1, digest.digest(buffer));
      }
      hash = number.toString(16);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (RuntimeException e) {
      e.printStackTrace();
    }
    return hash;
  }

  /**
   * Fills each child of group with its index, the group's index, icon, file type, the group's file
   * size as clean size and, for APKs, the app name, then returns the same list.
   */
  public static ArrayList<AppInfo> getIconAndAppName(Context context, DuplicateGroup group) {
    ArrayList<AppInfo> appInfoDup = group.getAppScans();
    for ( int i = 0; i < appInfoDup.size(); i++ ) {
      AppInfo item = appInfoDup.get(i);
      item.setPosition(i);
      item.setParentPosition(group.getPosition());
      // Runs before the file-type check below because getIconByExtension is what sets the type.
      item.setIcon(CleanHelper.getIconByExtension(context, item.getPackageName(), item));
      item.setCleanSize(group.getFilesSize());
      if ( item.getFileType().equals(context.getString(R.string.file_type_apk)) ) {
        item.setAppName(FileSizeUtils.getApkAppName(context, item.getPackageName()));
      }
      // The last child is always left unchecked, so at least one copy in each group is never
      // marked for deletion.
      if ( i == (appInfoDup.size() - 1) ) {
        item.setClean(false);
      }
    }
    return appInfoDup;
  }

  /**
   * Prepares a group for display: label "(position + 1) / duplicateSize", e.g. position 0 of 5
   * gives "1 / 5", the icon of its first child, then every child via getIconAndAppName.
   */
  public static DuplicateGroup getIconAndPosition(Context context, DuplicateGroup duplicateItem,
      int position, int duplicateSize) {
    duplicateItem.setPositionGroup((position + 1) + " / " + duplicateSize);
    duplicateItem.setPosition(position);

    ArrayList<AppInfo> appInfoDup = duplicateItem.getAppScans();

    // The group needs at least one child or get(0) throws.
    AppInfo item = appInfoDup.get(0);

    duplicateItem
        .setIcon(CleanHelper.getIconByExtension(context, item.getPackageName(), item));
    duplicateItem.setAppScans(CleanHelper.getIconAndAppName(context, duplicateItem));

    // Counted after getIconAndAppName has cleared the last child's flag, so the label reflects
    // that.
    int numberOfItemCleaned = 0;
    for ( AppInfo appInfo : duplicateItem.getAppScans() ) {
      if ( appInfo.isClean() ) {
        numberOfItemCleaned++;
      }
    }
    duplicateItem.setNumFileDelete(numberOfItemCleaned + " / "
        + duplicateItem.getAppScans().size());
    return duplicateItem;
  }

  /**
   * filePath is matched by extension, ignoring case, and both the returned drawable and the type
   * string set on item follow from it. A path with no extension, or one that is not recognised and
   * not a folder, gets the unknown type and the folder icon.
   */
  public static Drawable getIconByExtension(Context context, String filePath, AppInfo item) {
    String extension = AccessibilityUtils.getFileExtension(filePath);
    if ( extension == null ) {
      item.setFileType(context.getString(R.string.file_type_unknown));
      return context.getResources().getDrawable(R.drawable.ic_folder);
    }
    if ( extension.equalsIgnoreCase("apk") ) {
      // Set type file
      item.setFileType(context.getString(R.string.file_type_apk));
      return FileSizeUtils.getApkAppIcon(context, filePath);
    }
    if ( extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png")
        || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("jpeg")
        || extension.equalsIgnoreCase("tiff") ) {

      item.setFileType(context.getString(R.string.file_type_img));

      try {
        // The thumbnail is decoded at 48dp in pixels so a full-size image is never loaded just for
        // a list icon.
        int height = (int) AccessibilityUtils.convertDpToPixel(48, context);
        int width = (int) AccessibilityUtils.convertDpToPixel(48, context);
        Bitmap image = decodeImageFile(new File(filePath), width, height);
        if ( image == null ) {
          return context.getResources().getDrawable(R.drawable.ic_image);
        }
        return new BitmapDrawable(context.getResources(), image);
      }
      catch (Exception e) {
        return context.getResources().getDrawable(R.drawable.ic_image);
      }

    }
    else if ( extension.equalsIgnoreCase("zip") ) {
      item.setFileType(context.getString(R.string.file_type_zip));
      return context.getResources().getDrawable(R.drawable.ic_zip);
    }
    else if ( extension.equalsIgnoreCase("rar") ) {
      item.setFileType(context.getString(R.string.file_type_rar));
      return context.getResources().getDrawable(R.drawable.ic_rar);
    }
    else if ( extension.equalsIgnoreCase("pdf") ) {
      item.setFileType(context.getString(R.string.file_type_pdf));
      return context.getResources().getDrawable(R.drawable.ic_pdf);
    }
    else if ( extension.equalsIgnoreCase("txt") ) {
      item.setFileType(context.getString(R.string.file_type_txt));
      return context.getResources().getDrawable(R.drawable.ic_txt);
    }
    else if ( extension.equalsIgnoreCase("html") ) {
      item.setFileType(context.getString(R.string.file_type_html));
      return context.getResources().getDrawable(R.drawable.ic_html);
    }
    else if ( extension.equalsIgnoreCase("xml") ) {
      item.setFileType(context.getString(R.string.file_type_xml));
      return context.getResources().getDrawable(R.drawable.ic_xml);
    }
    else if ( extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wav")
        || extension.equalsIgnoreCase("m4a") || extension.equalsIgnoreCase("ogg") ) {
      item.setFileType(context.getString(R.string.file_type_mp3));
      return context.getResources().getDrawable(R.drawable.ic_mp3);
    }
    else if ( extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx") ) {
      item.setFileType(context.getString(R.string.file_type_doc));
      return context.getResources().getDrawable(R.drawable.ic_doc);
    }
    else if ( extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx") ) {
      item.setFileType(context.getString(R.string.file_type_ppt));
      return context.getResources().getDrawable(R.drawable.ic_ppt);
    }
    else if ( extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx") ) {
      item.setFileType(context.getString(R.string.file_type_xls));
      return context.getResources().getDrawable(R.drawable.ic_xls);
    }
    else if ( extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("3gp")
        || extension.equalsIgnoreCase("flv") || extension.equalsIgnoreCase("m4v") ) {
      item.setFileType(context.getString(R.string.file_type_mp4));
      try {
        // MINI_KIND requests the small video thumbnail; any exception falls back to the generic
        // video icon.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
              MediaStore.Video.Thumbnails.MINI_KIND);
        return new BitmapDrawable(context.getResources(), bitmap);
      }
      catch (Exception e) {
        return context.getResources().getDrawable(R.drawable.ic_video);
      }
    }

    else if ( new File(filePath).isDirectory() ) {
      // add type file
      item.setFileType(context.getString(R.string.file_type_folder));
      return context.getResources().getDrawable(R.drawable.ic_folder);
    }
    item.setFileType(context.getString(R.string.file_type_unknown));
    return context.getResources().getDrawable(R.drawable.ic_folder);
  }

  /**
   * Replaces the list's scroll listener with one that slides the delete-button frame out on
   * downward scrolls over 10 pixels and back in on any upward scroll.
   */
  public static void setCleanBtnBehaviorWhenScroll(RecyclerView recyclerView,
      final Activity activity) {
    final Button button = (Button) activity.findViewById(R.id.btnDelete);
    final Animation animShow = AnimationUtils.loadAnimation(activity.getApplication(),
        R.anim.btn_clean_show);
    final Animation animHide = AnimationUtils.loadAnimation(activity.getApplication(),
        R.anim.btn_clean_hide);
    final RelativeLayout frame = (RelativeLayout) activity.findViewById(R.id.frame_btn_delete);
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Smaller downward movements (0 to 10 pixels) change nothing, so slight jitter does not
        // hide the button.
        if ( dy > 10 ) {
          // The button's clickable flag doubles as the visible state, so each animation plays once
          // per transition and not on every scroll event.
          if ( button.isClickable() ) {
            frame.startAnimation(animHide);
          }

          button.setClickable(false);
        }
        if ( dy < 0 ) {
          if ( button.isClickable() == false ) {
            frame.startAnimation(animShow);
          }
          button.setClickable(true);
        }
        super.onScrolled(recyclerView, dx, dy);
      }
    });
  }

  /**
   * Moves the bar to percent, animating from its current value over one second where
   * ObjectAnimator exists (API 11+) and jumping straight there otherwise; the text shows the
   * target at once.
   */
  public static void setProgressCleaning(int percent, ProgressBar progressBar,
      TextView textView) {
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
      ObjectAnimator objectAnimator = ObjectAnimator
          .ofInt(progressBar, "progress", percent);
      objectAnimator.setDuration(1000);
      objectAnimator.setInterpolator(new DecelerateInterpolator());
      objectAnimator.start();
    }
    else {
      progressBar.setProgress(percent);
    }
    textView.setText(percent + "%");
  }

  /**
   * Mirror of checkItemDuplicate: clears the child at position, recounts the label, and gives
   * CHECKED_PARTIAL while any child remains checked, otherwise CHECKED_NONE.
   */
  public static void unCheckItemDuplicate(ArrayList<AppInfo> apps, int position,
      DuplicateGroup group) {
    AppInfo childDuplicate = apps.get(position);
    childDuplicate.setClean(false);
    group.setAppScans(apps);
    int numberOfItemCleaned = 0;
    for ( AppInfo item : group.getAppScans() ) {
      if ( item.isClean() )
        numberOfItemCleaned++;
    }
    group.setNumFileDelete(numberOfItemCleaned + " / " + group.getAppScans().size());
    for ( int index = 0; index < apps.size(); index++ ) {
      if ( apps.get(index).isClean() == true ) {
        group.setCleanState(DuplicateGroup.CHECKED_PARTIAL);
        break;
      }
      else if ( index == (apps.size() - 1) ) {// uncheck cai cuoi cung
        group.setCleanState(DuplicateGroup.CHECKED_NONE);
      }
    }
  }

  /**
   * Clears every child and sets the label to "0 / n" and the state to CHECKED_NONE.
   */
  public static void unCheckListDuplicate(ArrayList<AppInfo> apps, DuplicateGroup group) {
    for ( AppInfo item : apps ) {
      item.setClean(false);
    }
    group.setNumFileDelete("0 / " + group.getAppScans().size());
    group.setAppScans(apps);
    group.setCleanState(DuplicateGroup.CHECKED_NONE);
  }
}
