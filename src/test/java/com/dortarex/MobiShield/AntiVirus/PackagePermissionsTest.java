/*
 * Checks that the permission list built for one installed package keeps a permission whose
 * protection level is dangerous even when extra flag bits sit on top of that base level. The test
 * registers a permission group, a permission in that group and a package requesting it with the
 * shadow package manager. It then reads the list back and expects one item carrying the group's
 * label and the permission's label.
 */
package com.dortarex.MobiShield.AntiVirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import com.dortarex.MobiShield.AntiVirus.bean.PermissionInfoItem;
import com.dortarex.MobiShield.AntiVirus.tools.PackagePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackagePermissionsTest {
	@Test
	public void dangerousPermissionsAreListedWhateverFlagBitsTheyCarry() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		PermissionGroupInfo group = new PermissionGroupInfo();
		group.name = "com.example.permission-group.MESSAGES";
		group.nonLocalizedLabel = "Messages";
		packages.addPermissionGroupInfo(group);
		PermissionInfo permission = new PermissionInfo();
		permission.name = "com.example.permission.SEND";
		permission.group = group.name;
		permission.nonLocalizedLabel = "send messages";
		// PROTECTION_DANGEROUS is a base level and PROTECTION_FLAG_INSTANT a flag bit, so a plain
		// equality check against PROTECTION_DANGEROUS would not match this value; the list must
		// still include it.
		permission.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS | PermissionInfo.PROTECTION_FLAG_INSTANT;
		packages.addPermissionInfo(permission);
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.sender";
		info.requestedPermissions = new String[] { permission.name };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.uid = 10123;
		packages.installPackage(info);
		// Maps uid 10123 back to the package name, matching the uid stored on its application
		// info.
		packages.setPackagesForUid(10123, info.packageName);

		List<PermissionInfoItem> list = new PackagePermissions(app, info.packageName).GetPermissionList();
		assertEquals(1, list.size());
		assertEquals("Messages", list.get(0).getPermissionGroup());
		assertEquals("send messages", list.get(0).getPermissionInfo());
	}
}
