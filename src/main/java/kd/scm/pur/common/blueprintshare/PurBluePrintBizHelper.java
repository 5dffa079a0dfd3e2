/*
 * Keeps sort keys and latest-version flags consistent across blueprint records grouped by material
 * and creating org. For each saved record, setGroupSort loads its whole group through the shared
 * sort support, rewrites every member's sort key and adjusts latest flags, then saves the group.
 * refreshVersionAfterDeleteAndUnAudit recomputes the max-version tag once per group whose affected
 * record was latest, and returns those objects without saving them. isLatestVersion compares a
 * version string against the group's latest using VersionComparator.
 */
package kd.scm.pur.common.blueprintshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pur.common.blueprintshare.support.PurBluePrintAttachmentSupport;
import kd.scm.pur.common.blueprintshare.support.PurBluePrintSortSupport;
import kd.scm.pur.common.blueprintshare.support.PurGetBlueprintSupport;
import kd.scm.pur.common.blueprintshare.support.VersionComparator;

/**
 * @Description: 蓝图通用辅助类
 */
public class PurBluePrintBizHelper {

    private static final Log log = LogFactory.getLog(PurBluePrintBizHelper.class);

    private static final PurBluePrintSortSupport sortSupport = new PurBluePrintSortSupport();

    private static final PurGetBlueprintSupport getSupport = new PurGetBlueprintSupport();

    private static final PurBluePrintAttachmentSupport attachmentSupport = new PurBluePrintAttachmentSupport();

    private static final IAppCache cache = AppCache.get("scm");

    /**
     * 设置分组后排序
     */
    public static void setGroupSort(DynamicObject[] dynamicObjects) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long materielId = dynamicObject.getLong("materiel.id");
            Long createOrgId = dynamicObject.getLong("createorg.id");
            boolean isLatestVersion = dynamicObject.getBoolean("islatestversion");
            String version = dynamicObject.getString("version");
            String status = dynamicObject.getString("status");
            Date modifyTime = dynamicObject.getDate("modifytime");
            long modifyTimeLong;
            // A missing modify time falls back to the current time, so the sort keys still get a
            // numeric prefix.
            if (modifyTime == null) {
                modifyTimeLong = System.currentTimeMillis();
            } else {
                modifyTimeLong = modifyTime.getTime();
            }
            log.info("保存后，开始设置分组排序信息，当前分组信息：物料id：{}，创建组织id：{}，是否最新版本：{}，版本：{}", materielId,
                createOrgId, isLatestVersion, version);
            DynamicObject[] dynamicObjectArr =
                sortSupport.queryGroupDataByMaterielIdAndCreateOrgId(materielId, createOrgId);
            boolean hasLatestVersion = false;
            // 审核的集合
            List<DynamicObject> auditObject = new ArrayList<>(dynamicObjectArr.length);
            // 其他未审核的集合
            List<DynamicObject> unAuditObject = new ArrayList<>(dynamicObjectArr.length);
            for (DynamicObject object : dynamicObjectArr) {
                boolean groupIsLatestVersion = object.getBoolean("islatestversion");
                String groupVersion = object.getString("version");
                String groupStatus = object.getString("status");
                // Status "C" marks audited members; every member gets the saved record's time, not
                // its own, so within a group the "_1_" or "_0_" flag and then the version order
                // the keys, e.g. "1700000000000_1_2.0".
                if ("C".equals(groupStatus)) {
                    object.set("sort", modifyTimeLong + "_1_" + groupVersion);
                    // Only when the saved record is itself audited and latest do the other audited
                    // versions lose their latest flag.
                    if ("C".equals(status) && isLatestVersion) {
                        if (!StringUtils.equals(version, groupVersion)) {
                            if (groupIsLatestVersion) {
                                object.set("islatestversion", false);
                            }
                        }
                    }
                    auditObject.add(object);
                } else {
                    object.set("sort", modifyTimeLong + "_0_" + groupVersion);
                    unAuditObject.add(object);
                }
                // The flag is read before any clearing above, so a member that was latest still
                // counts here.
                if (groupIsLatestVersion) {
                    hasLatestVersion = true;
                }
            }
            // The max-version tag is recomputed over audited members only when neither the group
            // nor the saved record was flagged latest.
            if (!hasLatestVersion && !isLatestVersion) {
                sortSupport.setMaxVersionTag(auditObject.toArray(new DynamicObject[0]));
            }
            auditObject.addAll(unAuditObject);
            // Audited members come first, then unaudited ones, and all are saved in one update for
            // each input record, so several records from one group cause repeated saves.
            SaveServiceHelper.update(auditObject.toArray(new DynamicObject[0]));

        }

    }

    /**
     * 删除后刷新版本数据
     */
    public static List<DynamicObject> refreshVersionAfterDeleteAndUnAudit(DynamicObject[] dynamicObjects) {
        List<DynamicObject> updateDynamicObjects = new ArrayList<>(dynamicObjects.length);
        // 临时缓存，创建组织id+物料id
        HashSet<String> hasQuery = new HashSet<>(0);
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long materielId = dynamicObject.getLong("materiel.id");
            Long createOrgId = dynamicObject.getLong("createorg.id");
            // The group key joins the org id and the material id as text with no separator.
            String hasQueryFlag = createOrgId.toString() + materielId;
            // 该组织该物料已刷新
            if (hasQuery.contains(hasQueryFlag)) {
                continue;
            }
            boolean isLatestVersion = dynamicObject.getBoolean("islatestversion");
            // A non-latest record neither triggers a refresh nor marks its group, so a later
            // latest record of the same group still refreshes it.
            if (!isLatestVersion) {
                continue;
            }
            // The pair is recorded once a latest object of the group is found, so the group is
            // refreshed once.
            hasQuery.add(hasQueryFlag);
            // 当前数据的最新版本为true，需要取出分组下的最大版本
            DynamicObject[] queryDynamicObject =
                sortSupport.queryGroupDataByMaterielIdAndCreateOrgIdAudit(materielId, createOrgId);
            // Only audited members are loaded and retagged; nothing is saved here, and the tagged
            // objects are returned.
            sortSupport.setMaxVersionTag(queryDynamicObject);
            updateDynamicObjects.addAll(Arrays.asList(queryDynamicObject));
        }
        return updateDynamicObjects;
    }

    public static Boolean isLatestVersion(String version,Long createOrgId,Long materielId) {
        // An empty version is never latest and skips the query.
        if (StringUtils.isEmpty(version)) {
            return false;
        }
        String latestVersion = sortSupport.queryLatestVersionByOrgAndMateriel(createOrgId, materielId);
        VersionComparator versionComparator = new VersionComparator();
        int result = versionComparator.compare(version, latestVersion);
        // An equal or higher version than the stored latest counts as latest, following the
        // Comparator sign.
        return result >= 0;
    }
}
