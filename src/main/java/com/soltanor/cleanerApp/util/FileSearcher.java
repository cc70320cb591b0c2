/*
 * Walks the external storage root and any SD card folders once, in the constructor, collecting
 * files whose extension matches a FileExtension constant and folders that have no entries. The
 * work is done as side effects of File.listFiles filters: fileFilter handles top-level entries and
 * scanDirectory recurses, while both add to the shared matchedFiles and emptyFolders lists.
 * getResult and getEmptyFolder return those lists.
 */
package com.soltanor.cleanerApp.util;

import android.content.Context;
import android.os.Environment;

import com.soltanor.cleanerApp.cpu.FileSizeUtils;
import com.soltanor.cleanerApp.cpu.StorageUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Search for files by given extension
 * 
 */
public class FileSearcher {

  /**
   * Files are matched by uppercasing their extension and looking up the constant of that name, so
   * a new constant adds a type to the search.
   */
  public enum FileExtension {
    /**
     * File has extension is apk
     */
    APK("apk");

    private String extension;

    FileExtension(String extension) {
      this.extension = extension;
    }
  }

  private ArrayList<File> sdCardDirs = new ArrayList<File>();
  private ArrayList<File> matchedFiles = new ArrayList<File>();
  private ArrayList<File> emptyFolders = new ArrayList<File>();
  private File rootDir;
  private Context context;

  /**
   * Creates the searcher and runs {@link #startQuery()} right away.
   * 
   */
  public FileSearcher(Context context) {
    this.context = context;
    // The external storage root is always scanned; the SD card folders are scanned only if
    // external memory is available.
    rootDir = Environment.getExternalStorageDirectory();
    try {
      if ( StorageUtil.externalMemoryAvailable() ) {
        for ( String path : FileSizeUtils.getExtSdCardPaths(context) ) {
          sdCardDirs.add(new File(path));
        }
      }
      // fileFilter is a field initializer, and those run before the constructor body, so it is set
      // by the time the query runs.
      startQuery();
    }
    catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  private boolean acceptFile(File file) {
    // check for file extension
    String fileExtension = getFileExtension(file);
    if ( fileExtension == null ) {
      return true;
    }
    try {
      // valueOf throws IllegalArgumentException for any unknown name, so the null check never
      // decides and the empty catch just skips files that match no constant.
      FileExtension extension = FileExtension.valueOf(fileExtension.toUpperCase());
      if ( extension != null ) {
        matchedFiles.add(file);
      }
    }
    catch (IllegalArgumentException e) {
    }
    // Every file is accepted; only names matching a FileExtension constant, in any letter case, are
    // recorded.
    return true;
  }

  /**
   * Applied to top-level entries only: hidden or unreadable ones are skipped, and folders return
   * false because their scan happens inside scanDirectory.
   */
  FileFilter fileFilter = new FileFilter() {
    @Override
    public boolean accept(File file) {
      if ( file.isHidden() == false && file.canRead() ) {
        if ( file.isDirectory() ) {
          return scanDirectory(file);
        }
        else {
          return acceptFile(file);
        }
      }
      else
        return false;
    }
  };

  /**
   * Records folder as empty when it lists no entries at all and its lowercased path contains none
   * of the filter strings, then recurses into subfolders. It always returns false, so fileFilter
   * leaves folders out of the listing.
   */
  private boolean scanDirectory(File folder) {
    final ArrayList<File> subFolders = new ArrayList<File>();
    // Unlike fileFilter, this filter does not skip hidden or unreadable entries, and it returns
    // true for everything, so the array length is the full entry count.
    File[] foldersList = folder.listFiles(new FileFilter() {
      @Override
      public boolean accept(File file) {
        if ( file.isFile() ) {
          return acceptFile(file);
        }
        else if ( file.isDirectory() ) {
          subFolders.add(file);
        }
        return true;
      }
    });
    // A folder that cannot be listed (null) is not known to be empty.
    if ( foldersList != null && foldersList.length == 0 ) {
      String folderPath = folder.getAbsolutePath();
      String[] folderFilter = {
          "/dev", "/mnt/asec", "/mnt/obb", "/system", "/data", "/android", "/efs", "/firmware",
          "/android/data", "lost.dir", context.getPackageName(), "camera"
      };
      // "camera" is last in the array, so reaching it without a break means no filter matched; a
      // path containing "camera" itself breaks there too.
      for ( String filter : folderFilter ) {
        if ( folderPath.toLowerCase().contains(filter) ) {
          break;
        }
        else if ( filter.equals("camera") ) {
          emptyFolders.add(folder);
        }
      }
    }
    for ( File subFolder : subFolders ) {
      scanDirectory(subFolder);
    }
    return false;
  }

  /**
   * 
   * Get list of empty folders
   */
  public ArrayList<File> getEmptyFolder() {
    return emptyFolders;
  }

  public String getFileExtension(File file) {
    return getFileExtension(file.getName());
  }

  /**
   * Returns the text after the last dot, e.g. "a.b.apk" gives "apk"; a name with no dot or whose
   * only dot is the first character, such as ".nomedia", gives null.
   */
  public String getFileExtension(String path) {
    int lastDotIndex = path.lastIndexOf('.');
    if ( lastDotIndex > 0 ) {
      return path.substring(lastDotIndex + 1);
    }
    return null;
  }

  public ArrayList<File> getResult() {
    return matchedFiles;
  }

  /**
   * This function scans the SD cards, if available, and the external storage root.
   */
  public void startQuery() {

    if ( StorageUtil.externalMemoryAvailable() ) {
      for ( File dir : sdCardDirs ) {
        dir.listFiles(fileFilter);
      }
    }
    rootDir.listFiles(fileFilter);
  }
}
