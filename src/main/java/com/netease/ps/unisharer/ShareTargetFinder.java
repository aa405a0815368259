/*
 * Builds the sorted list of share targets for one piece of content. Each registered channel that
 * yields a target contributes it first. The activities that channel accepts are then dropped from
 * the package manager's system share candidates, so they do not appear twice, and the remaining
 * candidates become system share targets. The list is sorted by a fixed id order from resources,
 * then by most recent use recorded in ShareHistoryDb, then by label.
 */
package com.netease.ps.unisharer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

class ShareTargetFinder {
	
	protected Context context;
	protected ArrayList<ShareChannel> channels;

	public ShareTargetFinder(Context context) {
		this.context = context;
	}
	
	/**
	 * Compares dotted numeric versions part by part. "4.10" against "4.6.0" gives 1 because 10 >
	 * 6, and when all shared parts are equal the longer string wins, so "4.6.0" is above "4.6". A
	 * null sorts below any non-null value. If any compared part is not an integer, the two whole
	 * strings are compared lexicographically instead.
	 */
	private int compareVersions(String v1, String v2) {
		if (v1 == null && v2 == null) {
			return 0;
		} else if (v1 != null && v2 == null) {
			return 1;
		} else if (v1 == null && v2 != null) {
			return -1;
		}
		
		final String[] p1 = v1.split("\\.");
		final String[] p2 = v2.split("\\.");
		
		int i;
		try {
			for (i = 0; i < p1.length && i < p2.length; ++i) {
				final int n1 = Integer.parseInt(p1[i]);
				final int n2 = Integer.parseInt(p2[i]);
				
				if (n1 < n2) {
					return -1;
				} else if (n1 > n2) {
					return 1;
				}
			}
			
			if (p1.length > i) {
				return 1;
			} else if (p2.length > i) {
				return -1;
			}
		} catch (NumberFormatException e) {
			return v1.compareTo(v2);
		}
		
		return 0;
	}
	
	/**
	 * True only when package com.tencent.mobileqq is installed with a versionName of at least
	 * "4.6.0". A missing package or a null versionName yields false.
	 */
	private boolean isQqSupported(Context context) {
		try {
			final PackageInfo pi = context.getPackageManager()
					.getPackageInfo("com.tencent.mobileqq", PackageManager.GET_META_DATA);
			if (pi == null) {
				return false;
			}
			
			final String ver = pi.versionName;
			if (compareVersions(ver, "4.6.0") >= 0) {
				// supported
				return true;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return false;
	}
	
	private boolean isQqTarget(ShareTarget target) {
		final String id = target.getId();
		if (id.startsWith("com.tencent.mobileqq")) {
			return true;
		}
		
		return false;
	}

	/**
	 * channels stays null until the first channel is added, and queryTargets checks for that.
	 */
	public void addChannel(ShareChannel channel) {
		if (channels == null) {
			channels = new ArrayList<ShareChannel>();
		}
		channels.add(channel);
	}

	public ArrayList<ShareTarget> queryTargets(ShareContent content) {
		final ArrayList<ShareTarget> targets = new ArrayList<ShareTarget>();
		final Intent systemShareIntent = SystemShareChannel.createShareIntent(context, content, true);
		final List<ResolveInfo> candidates = context.getPackageManager()
				.queryIntentActivities(systemShareIntent, 0);
		final ArrayList<ShareChannel> disabledChannels = new ArrayList<ShareChannel>();
		
		if (channels != null) {
			for (ShareChannel channel : channels) {
				final ShareTarget target = channel.createTarget(content, null);
				if (target != null) {
					// The channel is recorded even when its target is filtered out below, so its
					// system activities are still skipped.
					disabledChannels.add(channel);
					target.priority = 1.0f;
					if (isQqTarget(target)) {
						// QQ targets are only offered when the installed QQ is new enough
						if (isQqSupported(context)) {
							targets.add(target);
						}
					} else {
						targets.add(target);
					}
				}
			}
		}
		
		for (int i = 0, size = candidates.size(); i < size; ++i) {
			final ResolveInfo rInfo = candidates.get(i);
			
			boolean shouldSkip = false;
			for (ShareChannel channel : disabledChannels) {
				if (channel.accepts(rInfo)) {
					shouldSkip = true;
					break;
				}
			}
			
			if (shouldSkip) {
				continue;
			}
			
			if (new SystemShareChannel(context).createTarget(content, rInfo) != null) {
				targets.add(new SystemShareChannel(context).createTarget(content, rInfo));
			}
		}
		
		// Ids listed in this string array are pinned to the top of the list, in array order.
		final List<String> order = Arrays.asList(context.getResources().getStringArray(app.res.LayoutIds.dialogLayout));
		final HashMap<String, Long> accessTimes = new HashMap<String, Long>();
		ShareHistoryDb history = ShareHistoryDb.getInstance(context);
		for (ShareTarget target : targets) {
			final String id = target.getId();
			Long time = history.getLastAccessTime(id);
			// getLastAccessTime returns 0 for targets that were never used, so only used targets
			// enter the map.
			if (time != 0) {
				accessTimes.put(id, time);
			}
		}
		
		Collections.sort(targets, new Comparator<ShareTarget>() {
			@Override
			public int compare(ShareTarget t1, ShareTarget t2) {
				final String id1 = t1.getId();
				final String id2 = t2.getId();
				final int offset1 = order.indexOf(id1);
				final int offset2 = order.indexOf(id2);
				
				if (offset1 >= 0 && offset2 >= 0) {
					return compareLong(offset1, offset2);
				}
				// indexOf gives -1 for an unlisted id, so negating the comparison puts the listed
				// target first. Offsets 2 and -1 compare to 1, which negates to -1, so t1 goes
				// ahead.
				if (offset1 >= 0 || offset2 >= 0) {
					return -compareLong(offset1, offset2);
				}
				
				int result;
				
				// Negated so the more recent time sorts first. Unused targets count as 0 and fall
				// to the end, where they are ordered by label.
				result = -compareLong(lastAccessOf(id1), lastAccessOf(id2));
				if (result != 0) {
					return result;
				}
				
				result = t1.getLabel().compareToIgnoreCase(t2.getLabel());
				if (result != 0) {
					return result;
				}
				
				return 0;
			}
			
			private long lastAccessOf(String id) {
				Long lastAccess = accessTimes.get(id);
				return lastAccess == null ? 0 : lastAccess;
			}
			
			private int compareLong(long lhs, long rhs) {
				if (lhs > rhs) {
					return 1;
				} else if (lhs < rhs) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		return targets;
	}
}
