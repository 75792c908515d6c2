/*
 * Tells DiffUtil how to compare GameModel rows: the same item when GAME_ID values are equal, and
 * unchanged when name, both results, mid result, open and close times and the disable, hidden and
 * today values all match.
 */
package com.brinorix.games2.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.brinorix.games2.model.GameModel;

public class DiffUtilGameModel extends DiffUtil.ItemCallback<GameModel> {
    @Override
    public boolean areItemsTheSame(@NonNull GameModel oldItem, @NonNull GameModel newItem) {
        return oldItem.getGAME_ID().equals(newItem.getGAME_ID());
    }

    @Override
    public boolean areContentsTheSame(@NonNull GameModel oldItem, @NonNull GameModel newItem) {
        // A GameModel field not listed here can change without the row being rebound; each equals
        // runs on the old item, so a null field there throws.
        return oldItem.getGAME_NAME().equals(newItem.getGAME_NAME())
                && oldItem.getGAME_RESULT_1().equals(newItem.getGAME_RESULT_1())
                && oldItem.getGAME_RESULT_2().equals(newItem.getGAME_RESULT_2())
                && oldItem.getMID_RESULT().equals(newItem.getMID_RESULT())
                && oldItem.getOPEN_TIME() == newItem.getOPEN_TIME()
                && oldItem.getCLOSE_TIME() == newItem.getCLOSE_TIME()
                && oldItem.getDISABLE().equals(newItem.getDISABLE())
                && oldItem.getHIDDEN().equals(newItem.getHIDDEN())
                && oldItem.getTODAY().equals(newItem.getTODAY());
    }
}
