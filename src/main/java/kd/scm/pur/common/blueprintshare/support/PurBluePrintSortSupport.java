/*
 * Loads the blueprint bills of one group, meaning one material under one creating org, and marks
 * which of them is the latest version. Both loads share one field list and one group filter, and
 * the audited load only adds a status condition. queryLatestVersionByOrgAndMateriel reads the
 * latest flag back from a loaded group. setMaxVersionTag sets that flag on objects in memory,
 * choosing the highest version by VersionComparator, and leaves saving to the caller. Note the
 * argument order: queryLatestVersionByOrgAndMateriel takes org before material, while the two
 * query methods take material first.
 */
package kd.scm.pur.common.blueprintshare.support;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pur.common.constant.PurBlueprintShareConstant;

/**
 * @Description: 蓝图分组（物料+创建组织）查询与最新版本标记
 */
public class PurBluePrintSortSupport {

    /**
     * One field list for both loads, so objects from either query carry version, status, the
     * latest flag, sort and modify time.
     */
    private static final String SELECT_FIELDS = PurBlueprintShareConstant.buildQueryParma(PurBlueprintShareConstant.ID,
        PurBlueprintShareConstant.MATERIEL, PurBlueprintShareConstant.CREATEORG, PurBlueprintShareConstant.VERSION,
        PurBlueprintShareConstant.STATUS, PurBlueprintShareConstant.ISLATESTVERSION, PurBlueprintShareConstant.SORT,
        PurBlueprintShareConstant.MODIFYTIME);

    /**
     * 查询该物料、该创建组织下的全部蓝图
     */
    public DynamicObject[] queryGroupDataByMaterielIdAndCreateOrgId(Long materielId, Long createOrgId) {
        // No status condition, so bills in any status are included along with audited ones.
        return BusinessDataServiceHelper.load(PurBlueprintShareConstant.ENTITY_NAME, SELECT_FIELDS,
            groupFilter(materielId, createOrgId).toArray());
    }

    /**
     * 查询该物料、该创建组织下已审核的蓝图
     */
    public DynamicObject[] queryGroupDataByMaterielIdAndCreateOrgIdAudit(Long materielId, Long createOrgId) {
        // groupFilter builds a new QFilter on each call, so adding the status condition here
        // leaves other callers' filters unchanged.
        QFilter filter = groupFilter(materielId, createOrgId)
            .and(PurBlueprintShareConstant.STATUS, "=", PurBlueprintShareConstant.STATUS_AUDIT);
        return BusinessDataServiceHelper.load(PurBlueprintShareConstant.ENTITY_NAME, SELECT_FIELDS, filter.toArray());
    }

    /**
     * 分组中标记为最新版本的蓝图的版本，没有时返回null
     */
    public String queryLatestVersionByOrgAndMateriel(Long createOrgId, Long materielId) {
        // Returns the version of the first flagged bill in load order, so if several bills carry
        // the flag, that order decides which one wins. Returns null when no bill is flagged or the
        // group is empty.
        for (DynamicObject dynamicObject : queryGroupDataByMaterielIdAndCreateOrgId(materielId, createOrgId)) {
            if (dynamicObject.getBoolean(PurBlueprintShareConstant.ISLATESTVERSION)) {
                return dynamicObject.getString(PurBlueprintShareConstant.VERSION);
            }
        }
        return null;
    }

    /**
     * 最大版本标记为最新版本，其余取消最新版本标记
     */
    public void setMaxVersionTag(DynamicObject[] dynamicObjects) {
        // Picks the maximum version, so V2, V10 and V9 give V10. Blank versions sort lowest and
        // win only if every version is blank. An empty array gives null and the loop does nothing.
        // If two bills have equal version text, the earlier object is kept.
        VersionComparator versionComparator = new VersionComparator();
        DynamicObject maxVersion = Arrays.stream(dynamicObjects)
            .max(Comparator.comparing(object -> object.getString(PurBlueprintShareConstant.VERSION), versionComparator))
            .orElse(null);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Compares by identity, so exactly one object gets true even when two bills share the
            // same version text.
            dynamicObject.set(PurBlueprintShareConstant.ISLATESTVERSION, dynamicObject == maxVersion);
        }
    }

    /**
     * Matches on the id fields of the material and the creating org, not on the objects
     * themselves.
     */
    private QFilter groupFilter(Long materielId, Long createOrgId) {
        return new QFilter(PurBlueprintShareConstant.MATERIEL_ID, "=", materielId)
            .and(PurBlueprintShareConstant.CREATEORG_ID, "=", createOrgId);
    }
}
