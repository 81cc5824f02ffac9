// Stand-in of the host platform's report engine, written from the project's callers.
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algox.DataSetX;

/** One step of the report's data flow. */
public interface IDataXTransform {
    DataSetX doTransform(DataSetX srcData);
}
