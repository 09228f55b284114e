/*
 * Tells DiffUtil how two message lists differ: items match by numeric id, or by client id when
 * both ids are -1, and a matched pair counts as unchanged only when equals holds.
 */
package com.weltelor.x.message.data;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

public class MessageDiffCallback extends DiffUtil.Callback {
    private List<Message> oldList;
    private List<Message> newList;

    /**
     * Takes the new list first and the old list second, the reverse of the field order; swapping
     * the arguments would turn inserts into removals and back.
     */
    public MessageDiffCallback(List<Message> newList, List<Message> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Message oldMessage = oldList.get(oldItemPosition);
        Message newMessage = newList.get(newItemPosition);

        // If only one side has id -1, the ids differ and the two messages are treated as different
        // items.
        if (oldMessage.getId() == -1 && newMessage.getId() == -1) {
            return oldMessage.getClientID().equals(newMessage.getClientID());
        }

        return oldMessage.getId() == newMessage.getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Message oldMessage = oldList.get(oldItemPosition);
        Message newMessage = newList.get(newItemPosition);

        return Objects.equals(oldMessage, newMessage);
    }
}
