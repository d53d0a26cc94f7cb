/*
 * Groups stateless Comparator classes for ordering device maps, push records, device info, mixed
 * list items, concern persons, remote file items, call messages and health records. Text keys are
 * compared with a Collator for Locale.CHINA, fetched anew on each compare call. Numeric keys are
 * compared directly, so equal values yield 0.
 */
package com.yf.qinkeshi.util;

import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.CpGroup;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.domain.MixedItem;
import com.yf.qinkeshi.domain.PushMsgRecord;
import com.yf.qinkeshi.domain.callSystem.CallMessage;
import com.yf.qinkeshi.domain.callSystemIntranet.CallMessageIntranet;
import com.yf.qinkeshi.iaparam.P2PCmd;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SortUtils {
	// 按 LOC_MP > MATTRESS > CAMERA_GATWAY > 其他设备 排序
	public static class DevIdTypeMapComparator implements Comparator<DevIdTypeMap> {

		/**
		 * Ranks by devType alone: LOC_MP first, then MATTRESS, then CAMERA_GATWAY, and every other
		 * type ties at 0 with the rest. Equal types return 0 before any rank check, so two
		 * MATTRESS entries tie while MATTRESS against an unlisted type returns -1. object1.devType
		 * must be non-null because equals is called on it.
		 */
		@Override
		public int compare(DevIdTypeMap object1, DevIdTypeMap object2) {
			if (object1.devType.equals(object2.devType))
				return 0;
			if (object1.devType.equals(Device.LOC_MP))
				return -1;
			if (object2.devType.equals(Device.LOC_MP))
				return 1;
			if (object1.devType.equals(Device.MATTRESS))
				return -1;
			if (object2.devType.equals(Device.MATTRESS))
				return 1;
			if (object1.devType.equals(Device.CAMERA_GATWAY))
				return -1;
			if (object2.devType.equals(Device.CAMERA_GATWAY))
				return 1;

			return 0;
		}

	}

	// 按照时间升序排序
	public static class PushMsgRecordTimeComparator implements Comparator<PushMsgRecord> {
		/**
		 * Compares getTime() values with < and > instead of subtracting them, so the sign is
		 * always exact and earlier times sort first.
		 */
		@Override
		public int compare(PushMsgRecord lhs, PushMsgRecord rhs) {
			if (lhs.getTime() < rhs.getTime()) {
				return -1;
			} else if (lhs.getTime() > rhs.getTime()) {
				return 1;
			}
			return 0;
		}
	}

	// 按设备类型
	public static class DevTypeComparator implements Comparator<DeviceInfo> {
		@Override
		public int compare(DeviceInfo lhs, DeviceInfo rhs) {
			// The Chinese-locale Collator orders strings by that locale's collation rules rather
			// than by raw char codes. The two compares reduce its result to -1, 0 or 1.
			Collator collator = Collator.getInstance(Locale.CHINA);
			if (collator.compare(lhs.getType(), rhs.getType()) < 0) {
				return -1;
			} else if (collator.compare(lhs.getType(), rhs.getType()) > 0) {
				return 1;
			}
			return 0;
		}
	}

	// 按设备Id
	public static class DevIdComparator implements Comparator<DeviceInfo> {
		@Override
		public int compare(DeviceInfo lhs, DeviceInfo rhs) {
			// Uses the same collation as DevTypeComparator but keys on getDevId().
			Collator collator = Collator.getInstance(Locale.CHINA);
			if (collator.compare(lhs.getDevId(), rhs.getDevId()) < 0) {
				return -1;
			} else if (collator.compare(lhs.getDevId(), rhs.getDevId()) > 0) {
				return 1;
			}
			return 0;
		}
	}

	// 按设备名称(备注)
	public static class DevNameComparator implements Comparator<DeviceInfo> {
		@Override
		public int compare(DeviceInfo lhs, DeviceInfo rhs) {
			Collator collator = Collator.getInstance(Locale.CHINA);
			if (collator.compare(lhs.getName(), rhs.getName()) < 0) {
				return -1;
			} else if (collator.compare(lhs.getName(), rhs.getName()) > 0) {
				return 1;
			}
			return 0;
		}
	}

	public static class SyncDataItemComparator implements Comparator<MixedItem> {
		@Override
		public int compare(MixedItem lhs, MixedItem rhs) {
			// The item type is the primary key. Its int difference is negative when lhs has the
			// smaller type, so lower types come first.
			int rt = lhs.getType() - rhs.getType();
			if (rt != 0) {
				return rt;
			}

			final Object obj1 = lhs.getViewObj();
			final Object obj2 = rhs.getViewObj();

			// Items of equal type whose view objects belong to different classes count as equal,
			// because rt is still 0 at this point.
			if (obj1.getClass() != obj2.getClass()) {
				return rt;
			}

			Collator collator = Collator.getInstance(Locale.CHINA);
			// ConcernPerson views order by name, with cid breaking ties between people of the same
			// name. DeviceInfo views order by devId, and any other class stays at 0.
			if (obj1 instanceof ConcernPerson) {
				rt = collator.compare(((ConcernPerson) obj1).getConcernPersonName(),
						((ConcernPerson) obj2).getConcernPersonName());
				if (rt != 0) {
					return rt;
				}
				return collator.compare(((ConcernPerson) obj1).getCid(), ((ConcernPerson) obj2).getCid());
			} else if (obj1 instanceof DeviceInfo) {
				rt = collator.compare(((DeviceInfo) obj1).getDevId(), ((DeviceInfo) obj2).getDevId());
				return rt;
			}
			return rt;
		}
	}

	public static class CpGroupItemComparator implements Comparator<MixedItem> {
		@Override
		public int compare(MixedItem lhs, MixedItem rhs) {
			// Applies the same type-first rule as SyncDataItemComparator, but within a type
			// CpGroup views order by group name alone and ConcernPerson views order by name, then
			// cid.
			int rt = lhs.getType() - rhs.getType();
			if (rt != 0) {
				return rt;
			}

			final Object obj1 = lhs.getViewObj();
			final Object obj2 = rhs.getViewObj();

			if (obj1.getClass() != obj2.getClass()) {
				return rt;
			}

			Collator collator = Collator.getInstance(Locale.CHINA);
			if (obj1 instanceof CpGroup) {
				rt = collator.compare(((CpGroup) obj1).getName(), ((CpGroup) obj2).getName());
			} else if (obj1 instanceof ConcernPerson) {
				rt = collator.compare(((ConcernPerson) obj1).getConcernPersonName(),
						((ConcernPerson) obj2).getConcernPersonName());
				if (rt != 0) {
					return rt;
				}
				return collator.compare(((ConcernPerson) obj1).getCid(), ((ConcernPerson) obj2).getCid());
			}
			return rt;
		}
	}

	// 按照名称升序排列
	public static class CpComparator implements Comparator<ConcernPerson> {
		@Override
		public int compare(ConcernPerson lhs, ConcernPerson rhs) {
			// Orders by name first and uses cid as the tie-breaker, so two persons with the same
			// name still get a stable order by cid.
			Collator collator = Collator.getInstance(Locale.CHINA);
			int rt = collator
					.compare(lhs.getConcernPersonName(), rhs.getConcernPersonName());
			if (rt != 0) {
				return rt;
			}

			return collator
					.compare(lhs.getCid(), rhs.getCid());
		}
	}

	// 按照名称排序fileName
	public static class FileNameComparator implements Comparator<P2PCmd.GetRemoteFileListResp.FileItem> {
		@Override
		public int compare(P2PCmd.GetRemoteFileListResp.FileItem lhs, P2PCmd.GetRemoteFileListResp.FileItem rhs) {
			Collator collator = Collator.getInstance(Locale.CHINA);
			if (collator.compare(lhs.getFileName(), rhs.getFileName()) < 0) {
				return -1;
			} else if (collator.compare(lhs.getFileName(), rhs.getFileName()) > 0) {
				return 1;
			}
			return 0;
		}
	}

	// 片段大小排序
	public static class FileSizeComparator implements Comparator<P2PCmd.GetRemoteFileListResp.FileItem> {
		@Override
		public int compare(P2PCmd.GetRemoteFileListResp.FileItem lhs, P2PCmd.GetRemoteFileListResp.FileItem rhs) {
			if (lhs.getSize() < rhs.getSize()) {
				return -1;
			} else if (lhs.getSize() > rhs.getSize()) {
				return 1;
			}
			return 0;
		}
	}

	// 片段随机排序
	public static class FileRandComparator implements Comparator<P2PCmd.GetRemoteFileListResp.FileItem> {
		@Override
		public int compare(P2PCmd.GetRemoteFileListResp.FileItem lhs, P2PCmd.GetRemoteFileListResp.FileItem rhs) {
			// Order follows hashCode values, so it reflects nothing about the file's name or size,
			// and equal hash codes tie.
			if (lhs.hashCode() < rhs.hashCode()) {
				return -1;
			} else if (lhs.hashCode() == rhs.hashCode()) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	// 按照时间升序排列
	public static class CallMessageComparator implements Comparator<CallMessage> {
		@Override
		public int compare(CallMessage lhs, CallMessage rhs) {
			// The long difference is reduced to its sign, so a gap of 5000 returns 1 rather than a
			// value that would need narrowing to int.
			long rt = lhs.getTimestamp() - rhs.getTimestamp();
			if (rt > 0) {
				return 1;
			} else if (rt < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	public static class CallMessageIntranetComparator implements Comparator<CallMessageIntranet> {
		@Override
		public int compare(CallMessageIntranet lhs, CallMessageIntranet rhs) {
			long rt = lhs.getTimestamp() - rhs.getTimestamp();
			if (rt > 0) {
				return 1;
			} else if (rt < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	public static class DisplayHealthDataTimeDescComparator implements Comparator<HealthData.DisplayHealthData> {
		@Override
		public int compare(HealthData.DisplayHealthData lhs, HealthData.DisplayHealthData rhs) {
			// Reversed comparisons put the latest recordTime first: an lhs older than rhs returns
			// 1.
			if (lhs.getRecordTime() <rhs.getRecordTime()) {
				return 1;
			} else if (lhs.getRecordTime() > rhs.getRecordTime()) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
