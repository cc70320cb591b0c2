/*
 * Wraps one package name, fixed at construction and exposed only through a getter.
 */
package com.soltanor.cleanerApp.event;

public class PackageInfo2 {
    private String packageName;

    public PackageInfo2(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName; 	//tên gói của ứng dụng
    }
}
