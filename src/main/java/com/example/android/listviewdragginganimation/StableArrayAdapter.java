package com.example.android.listviewdragginganimation;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.torvolin.buffbuddy.storage.Exercise;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * ArrayAdapter over a day's exercises whose row ids follow the exercise, not the position, so a
 * row keeps its id when DynamicListView swaps it with a neighbour. Exercise has no equals, so the
 * ids are kept per instance. The adapter works on the list it is given, not on a copy.
 */
public class StableArrayAdapter extends ArrayAdapter<Exercise> {

    private final Map<Exercise, Long> idMap = new IdentityHashMap<>();
    // Never reset, so an exercise added later can't reuse an id that is still shown.
    private long nextId = 0;

    public StableArrayAdapter(Context context, int resource, List<Exercise> objects) {
        super(context, resource, objects);
        updateMap(objects);
    }

    /**
     * Rebuilds the ids after exercises were added to or removed from the list. An exercise that
     * was already there keeps its id; removed ones are dropped.
     */
    public void updateMap(List<Exercise> objects) {
        Map<Exercise, Long> old = new IdentityHashMap<>(idMap);
        idMap.clear();
        for (Exercise exercise : objects) {
            Long id = old.get(exercise);
            idMap.put(exercise, id != null ? id : nextId++);
        }
    }

    @Override
    public long getItemId(int position) {
        Exercise exercise = getItem(position);
        Long id = idMap.get(exercise);
        // An exercise added since the last updateMap gets its id here.
        if (id == null) {
            id = nextId++;
            idMap.put(exercise, id);
        }
        return id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
