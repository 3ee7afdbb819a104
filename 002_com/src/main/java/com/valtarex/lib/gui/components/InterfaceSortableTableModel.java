package com.valtarex.lib.gui.components;

/**
 * A table model whose rows can be sorted by a column.
 */
public interface InterfaceSortableTableModel
{
    void sort( int column );

    int getSortColumn();

    /**
     * Direction of the sort by getSortColumn().
     */
    boolean isAscending();
}
