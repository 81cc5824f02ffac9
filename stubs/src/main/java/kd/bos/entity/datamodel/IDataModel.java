// Stand-in of the host platform's data model, written from the project's callers.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    Object getValue(String name);

    void setValue(String name, Object value);

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    void beginInit();

    void endInit();
}
