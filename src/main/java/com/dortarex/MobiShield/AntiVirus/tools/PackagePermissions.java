/*
 * Builds a list of permission groups, each with a comma-joined text of permission labels, for an
 * installed package and every package that shares its uid. GetPermissionList resets the output
 * list, then AppSecurityPermissions fills m_permsList with PermissionInfo lookups. setPermissions
 * splits those by protection level and group, joins labels per group, resolves group labels and
 * appends one PermissionInfoItem per dangerous group. The steps pass data through fields, so they
 * must run in that order. GetPermissions separately returns the raw requested names.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import com.dortarex.MobiShield.AntiVirus.R;
import com.dortarex.MobiShield.AntiVirus.bean.PermissionInfoItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackagePermissions {
	private List<PermissionInfo> m_permsList;
	private HashMap<String, CharSequence> m_GroupLabelCache;
	/**
	 * Group key used for permissions that declare no group; setPermissions seeds it into the label
	 * cache so it resolves to m_DefaultGrpLabel.
	 */
	private String m_DefaultGrpName = "DefaultGrp";
	private String m_DefaultGrpLabel;
	private Map<String, String> m_NormalMap;
	private Map<String, String> m_DangerousMap;
	private Context m_context;
	private PackageManager m_pkgManager;
	private String m_strPkgName;
	private List<PermissionInfoItem> m_listPermissions;
	
	/**
	 * Only reads the default group label from resources; no package lookup happens until a method
	 * is called.
	 */
	public PackagePermissions(Context context, String strPkgName)
	{
		m_context = context;
		m_strPkgName = strPkgName;
		m_pkgManager = m_context.getPackageManager();
		m_DefaultGrpLabel = m_context.getString(R.string.DEFAULT_PERMISSION_GROUP);
	}

	/**
	 * Each call rebuilds everything from the package manager and returns a new list;
	 * m_listPermissions must exist before setPermissions appends to it.
	 */
	public List<PermissionInfoItem> GetPermissionList()
	{
		m_listPermissions = new ArrayList<PermissionInfoItem>();
		AppSecurityPermissions(m_context, m_strPkgName);
		setPermissions(m_permsList);
		return m_listPermissions;
	}
	
	/**
	 * Returns null when the package is not installed or requests nothing; names come back as
	 * declared, with no check that each permission exists on the device.
	 */
	public String[] GetPermissions()
	{
		String[] arrPermissions = null;
		PackageInfo pkgInfo;
		
		try {
				pkgInfo = m_pkgManager.getPackageInfo(m_strPkgName, PackageManager.GET_PERMISSIONS);
			} catch (PackageManager.NameNotFoundException e) {
				return arrPermissions;
			}
			
			if (pkgInfo != null)
			{
				arrPermissions = pkgInfo.requestedPermissions;
			}
			return arrPermissions;
	}

	public void AppSecurityPermissions(Context context, String packageName) {
            // Reset before the lookup, so an unknown package leaves an empty list rather than
            // results from an earlier call.
            m_permsList = new ArrayList<PermissionInfo>();
            Set<PermissionInfo> permSet = new HashSet<PermissionInfo>();
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = m_pkgManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            // A uid of -1 is treated as unknown and collects nothing; otherwise permissions
            // requested by every package under that uid are pooled.
            if(pkgInfo.applicationInfo != null && pkgInfo.applicationInfo.uid != -1) {
                getAllUsedPermissions(pkgInfo.applicationInfo.uid, permSet);
            }
            
            for (PermissionInfo tmpInfo : permSet)
                {
                    m_permsList.add(tmpInfo);
                }
    }
	
	private void getAllUsedPermissions(int sharedUid, Set<PermissionInfo> permSet) {
        String[] sharedPkgList = m_pkgManager.getPackagesForUid(sharedUid);
        if(sharedPkgList == null || (sharedPkgList.length == 0)) {
            return;
        }
        for(String sharedPkg : sharedPkgList) {
            getPermissionsForPackage(sharedPkg, permSet);
        }
    }
	
	private void getPermissionsForPackage(String packageName, Set<PermissionInfo> permSet) {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = m_pkgManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if(pkgInfo == null || pkgInfo.requestedPermissions == null) {
            return;
        }
        extractPerms(pkgInfo.requestedPermissions, permSet);
    }
	
	/**
	 * A name with no definition on the device throws NameNotFoundException and is skipped, so only
	 * permissions the system knows reach the set.
	 */
	private void extractPerms(String strList[], Set<PermissionInfo> permSet) {
        PermissionInfo tmpPermInfo = null;
        if((strList == null) || (strList.length == 0)) {
            return;
        }
        for (String permName : strList) {
            try {
                tmpPermInfo = m_pkgManager.getPermissionInfo(permName, 0);
                if(tmpPermInfo != null) {
                    permSet.add(tmpPermInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }
	
	/**
	 * Orders by loaded label using the default-locale Collator; two permissions with equal labels
	 * compare as 0.
	 */
	private static class PermissionInfoComparator implements Comparator<PermissionInfo> {
        private final Collator sCollator = Collator.getInstance();
        private PackageManager  mPm;
        PermissionInfoComparator(PackageManager pm) {
            mPm = pm;
        }
        public final int compare(PermissionInfo a, PermissionInfo b) {
            CharSequence sa = a.loadLabel(mPm);
            CharSequence sb = b.loadLabel(mPm);
            return sCollator.compare(sa, sb);
        }
    }
	
	/**
	 * Joins each group's labels in list order, which is the sorted order from setPermissions;
	 * groups whose labels are all null get no entry.
	 */
	private void aggregateGroupDescs(Map<String, List<PermissionInfo>> map, Map<String, String> retMap) {
        if (map == null || retMap == null) {
            return;
        }
        Set<String> grpNames = map.keySet();
        Iterator<String> grpNamesIter = grpNames.iterator();
        while(grpNamesIter.hasNext()) {
            String grpDesc = null;
            String grpNameKey = grpNamesIter.next();
            List<PermissionInfo> grpPermsList = map.get(grpNameKey);
            if(grpPermsList == null) {
                continue;
            }
            for(PermissionInfo permInfo : grpPermsList) {
                CharSequence permDesc = permInfo.loadLabel(m_pkgManager);
                grpDesc = formatPermissions(grpDesc, permDesc);
            }
            if(grpDesc != null) {
                retMap.put(grpNameKey, grpDesc.toString());
            }
        }
    }
	
	/**
	 * Before appending, one trailing period is stripped from the text built so far, but not from
	 * the label being added: "A." then "B" gives "A,B", while "A" then "B." gives "A,B.".
	 */
	private String formatPermissions(String groupDesc, CharSequence permDesc) {
        String result = null;
        if (groupDesc == null) {
            result = (permDesc == null ? null : permDesc.toString());
        } else {
            String canonicalDesc = canonicalizeGroupDesc(groupDesc);
            result = (permDesc == null ? canonicalDesc : String.format("%1$s,%2$s", canonicalDesc, 
                    permDesc.toString()));
        }
        return result;
    }
	
	/**
	 * Returns null for empty input, which formatPermissions then passes through as the group text.
	 */
	private String canonicalizeGroupDesc(String groupDesc) {
        String result = null;
        if(groupDesc == null || (groupDesc.length() == 0)) {
            return null;
        }
        int len = groupDesc.length();
        
        if(groupDesc.charAt(len-1) == '.') {
            result = groupDesc.substring(0, len-1);
        } else  {
            result = groupDesc;
        }
        return result;
    }
	
	/**
	 * Fields are recreated on each call, so labels and maps never carry over between packages.
	 */
	private void setPermissions(List<PermissionInfo> permList) {
        // Make a cache of the labels for groups that are referred to
        m_GroupLabelCache = new HashMap<String, CharSequence>();
        m_GroupLabelCache.put(m_DefaultGrpName, m_DefaultGrpLabel);
        m_DangerousMap = new HashMap<String, String>();
        m_NormalMap = new HashMap<String, String>();

        Map<String, List<PermissionInfo>> dangerousMap = new HashMap<String, List<PermissionInfo>>();
        Map<String, List<PermissionInfo>> normalMap = new HashMap<String, List<PermissionInfo>>();

        PermissionInfoComparator permComparator = new PermissionInfoComparator(m_pkgManager);
        if(permList != null) {
            for(PermissionInfo pInfo : permList) {
                // Only permissions whose base level is dangerous or normal are kept, whatever flag
                // bits they carry; any other level is skipped.
                if(!isDisplayablePermission(pInfo)) {
                    continue;
                }
                Map<String, List <PermissionInfo>> permInfoMap;
                // Flag bits above the base level are masked off, so a dangerous permission with
                // extra flags still lands in the dangerous map.
                if ((pInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                    permInfoMap = dangerousMap;
                } else {
                    permInfoMap = normalMap;
                }
                String grpName = pInfo.group == null ? m_DefaultGrpName : pInfo.group;
                List<PermissionInfo> grpPermsList = permInfoMap.get(grpName);
                if (grpPermsList == null) {
                    grpPermsList = new ArrayList<PermissionInfo>();
                    permInfoMap.put(grpName, grpPermsList);
                    grpPermsList.add(pInfo);
                } else {
                    // binarySearch needs the list sorted by the same comparator; this holds
                    // because every insert goes at the returned insertion point. Example: labels
                    // ["Camera","Location"] and new "Contacts" returns -2, so idx becomes 1 and
                    // the list reads Camera, Contacts, Location. A match (idx >= 0) drops the
                    // newcomer, so permissions with identical labels appear once per group.
                    int idx = Collections.binarySearch(grpPermsList, pInfo, permComparator);
                    //Insert only if binarySearch does not find anything.
                    if (idx < 0) {
                        idx = -idx-1;
                        grpPermsList.add(idx, pInfo);
                    }
                }
            }

            // Both maps are aggregated, but only the dangerous groups are turned into output items
            // below.
            aggregateGroupDescs(dangerousMap, m_DangerousMap);
            aggregateGroupDescs(normalMap, m_NormalMap);
            
            Set<String> permInfoStrSet = m_DangerousMap.keySet();
            Iterator<String> permInfoStrIter = permInfoStrSet.iterator();
            while (permInfoStrIter.hasNext())
            {
                String loopPermGrpInfoStr = permInfoStrIter.next();
                CharSequence grpLabel = getGroupLabel(loopPermGrpInfoStr);
                // A group whose label cannot be resolved is left out of the output entirely.
                if (grpLabel != null)
                {
                	PermissionInfoItem item = new PermissionInfoItem();
                	item.setPermissionGroup(grpLabel.toString());
                	item.setPermissionInfo(m_DangerousMap.get(loopPermGrpInfoStr));
                	m_listPermissions.add(item);
                }
            }
        }
    }
	
	private boolean isDisplayablePermission(PermissionInfo pInfo) {
        int iLevel = pInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
        return (iLevel == PermissionInfo.PROTECTION_DANGEROUS) ||
                (iLevel == PermissionInfo.PROTECTION_NORMAL);
    }
	
	/**
	 * Hits come from the cache; a group the system does not know returns null and is not cached,
	 * so it is looked up again each time.
	 */
	private CharSequence getGroupLabel(String grpName) {
        if(grpName == null) {
            return m_DefaultGrpLabel;
        }
        CharSequence cachedLabel = m_GroupLabelCache.get(grpName);
        if(cachedLabel != null) {
            return cachedLabel;
        }
        PermissionGroupInfo pgi;
        try {
            pgi = m_pkgManager.getPermissionGroupInfo(grpName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // Stored as a String, so the cached label keeps no styling from the loaded label.
        CharSequence label = pgi.loadLabel(m_pkgManager).toString();
        m_GroupLabelCache.put(grpName, label);
        
        return label;
    }
}
