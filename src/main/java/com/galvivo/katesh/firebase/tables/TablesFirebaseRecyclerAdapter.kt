/*
 * A FirebaseUI recycler adapter that lists game tables, using one of two row layouts chosen by
 * whether a table's dyshe field is set. Each bind fills the row through TableItemsHolder, then
 * hands the table, its push key, the item count, its database reference and the row view to the
 * callbacks supplied by the caller. ADDED and CHANGED events also pass the table and its key to
 * showJoinedTableDialog, and every event reports the item count. When a table is added whose name
 * already appears more than once among the loaded snapshots, the newly added node is deleted from
 * the database.
 */
package com.galvivo.katesh.firebase.tables

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.common.ChangeEventType
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.galvivo.katesh.R
import com.galvivo.katesh.firebase.models.GameTable
import com.galvivo.katesh.tools.inflate

class TablesFirebaseRecyclerAdapter(private val options: FirebaseRecyclerOptions<GameTable>,
                                    private val showJoinedTableDialog: (table: GameTable, pushId: String) -> Unit,
                                    private val itemsCount: (Int) -> Unit,
                                    private val populateTable: (GameTable, DatabaseReference, View) -> Unit)
    : FirebaseRecyclerAdapter<GameTable, TablesFirebaseRecyclerAdapter.TableItemsHolder>(options) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TableItemsHolder {
        val view = when (viewType) {
            // View type 2 comes from getItemViewType for tables with dyshe set; every other value
            // uses the regular layout.
            2 -> parent inflate R.layout.firebase_table_dyshe
            else -> parent inflate R.layout.firebase_table
        }
        return TableItemsHolder(view)
    }

    override fun onBindViewHolder(holder: TableItemsHolder, position: Int, table: GameTable) {
        // The holder's own fields are filled before the callbacks run, so populateTable receives a
        // row that already shows name, type, speed, direction and code icon.
        holder.bindItem(table, getRef(position))
        // The key is the push ID of this table's node; the !! relies on the reference not being
        // the database root.
        showJoinedTableDialog(table, getRef(position).key!!)
        itemsCount(itemCount)
        populateTable(table, getRef(position).ref, holder.itemView)
    }

    // 2 for "dyshe" tables, 1 for regular tables
    override fun getItemViewType(position: Int): Int {
        return when {
            // The snapshot list is indexed by adapter position, so position must be within the
            // loaded snapshots.
            options.snapshots[position].dyshe != null -> 2
            else -> 1
        }
    }

    override fun onChildChanged(type: ChangeEventType, snapshot: DataSnapshot, newIndex: Int, oldIndex: Int) {
        if (ChangeEventType.CHANGED == type
            || ChangeEventType.ADDED == type)
            if (snapshot.exists()) {
                // MOVED and REMOVED events skip this callback; the !! expects any existing
                // snapshot to convert to GameTable.
                val table = snapshot.getValue(GameTable::class.java)!!
                val pushId = snapshot.key!!
                showJoinedTableDialog(table, pushId)
            }

        if (ChangeEventType.ADDED == type) {
            checkIfAlreadyAdded(snapshot)
        }

        itemsCount(itemCount)

        super.onChildChanged(type, snapshot, newIndex, oldIndex)
    }

    private fun checkIfAlreadyAdded(snapshot: DataSnapshot) {
        val table = snapshot.getValue(GameTable::class.java)!!
        // Names are compared across all loaded snapshots, including the one just added; with two
        // tables named "A" the count is 2 and the new node is removed.
        val howMuchTimes = options.snapshots.count { it?.name == table.name }
        if (howMuchTimes > 1) {
            snapshot.ref.removeValue()
        }
    }

    class TableItemsHolder(private val holder: View) : RecyclerView.ViewHolder(holder) {

        private lateinit var table: GameTable
        private lateinit var tableRef: DatabaseReference

        fun bindItem(table: GameTable, tableRef: DatabaseReference) {
            this.table = table
            this.tableRef = tableRef
            loadTableName()
            loadGameType()
            loadGameSpeed()
            loadGameDirection()
            updateCodeIcon()
        }

        private fun updateCodeIcon() {
            // The lock icon shows only when the code is exactly four characters long; a null or
            // differently sized code hides it.
            if (table.code != null && table.code?.length == 4)
                holder.findViewById<ImageView>(R.id.codeIco).visibility = View.VISIBLE
            else
                holder.findViewById<ImageView>(R.id.codeIco).visibility = View.GONE
        }

        private fun loadTableName() {
            holder.findViewById<TextView>(R.id.tableItemNameTxt).text = table.name
        }

        private fun loadGameSpeed() {
            holder.findViewById<TextView>(R.id.tableItemSpeedTxt).text = table.speed.toString()
        }

        private fun loadGameDirection() {
            // A clockwise table gets the rotate-right icon, any other gets rotate-left.
            if (table.clockwise)
                holder.findViewById<ImageView>(R.id.kahu).setImageResource(R.drawable.ic_rotate_right)
            else
                holder.findViewById<ImageView>(R.id.kahu).setImageResource(R.drawable.ic_rotate_left)
        }

        private fun loadGameType() {
            holder.findViewById<TextView>(R.id.tableGameTypeTxt).text = table.gameType
        }

    }
}
