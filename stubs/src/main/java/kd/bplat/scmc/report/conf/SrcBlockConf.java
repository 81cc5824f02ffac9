// Stand-in of the host platform's report engine, written from the project's callers.
package kd.bplat.scmc.report.conf;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/** One source block: the entity it queries, its filter and its report columns. The maps are live. */
public class SrcBlockConf {
    private final String srcEntity;
    private QFilter dataFs;
    private final Map<String, String> repoColFullSrcColMap = new LinkedHashMap<>();
    private final Map<String, String> repoColSrcColMap = new LinkedHashMap<>();

    public SrcBlockConf(String srcEntity) {
        this.srcEntity = srcEntity;
    }

    public String getSrcEntity() {
        return srcEntity;
    }

    /** The filter itself (callers extend it in place); null when the block has none. */
    public QFilter getDataFs() {
        return dataFs;
    }

    public void setDataFs(QFilter dataFs) {
        this.dataFs = dataFs;
    }

    /** Report column to its full source path, e.g. entryid_c to billentry.id. */
    public Map<String, String> getRepoColFullSrcColMap() {
        return repoColFullSrcColMap;
    }

    /** Report column to the column name the block's rows carry it under. */
    public Map<String, String> getRepoColSrcColMap() {
        return repoColSrcColMap;
    }
}
