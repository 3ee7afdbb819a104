package com.valtarex.lib.gui.components;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A table model that presents another model; mapIndex(row) gives the nested model's row.
 */
public interface InterfaceTableModelWrapper extends TableModel, TableModelListener
{
    /**
     * The model whose rows mapIndex results index.
     */
    TableModel getNestedModel();

    int mapIndex( int nRowIndex );
}
