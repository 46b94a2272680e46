/*
 * Shows a list of assessments in a RecyclerView through the parent collection adapter, which holds
 * the assessments and a filtered view of them. Each row is inflated from assessments_item and
 * bound as an AssessmentViewHolder. The constructor builds one ViewStyler, one LabelProvider and
 * one CourseLoader for the given level and feature, and every holder this adapter creates gets
 * those same instances.
 */
package io.aida.plato.assessments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.Level;
import io.aida.plato.components.likes.CollectionAdapter;
import io.aida.plato.components.likes.CollectionListener;
import io.aida.plato.data.CourseLoader;
import io.aida.plato.models.Assessment;
import io.aida.plato.models.Assessments;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.ui.theme.ViewStyler;

/**
 * A [[RecyclerView.Adapter]] that populates a [[RecyclerView]] with a list of assessments.
 */
public final class AssessmentListAdapter extends CollectionAdapter<Assessment, AssessmentViewHolder> {
    private final ViewStyler levelStyler;
    private final LabelProvider styleHelper;
    private final Context context;
    private final LayoutInflater inflater;
    private final Level level;
    private final String featureId;
    private final CourseLoader courseLoader;

    @Override
    public AssessmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still gives the row its layout params.
        View item = this.inflater.inflate(R.layout.assessments_item, parent, false);
        return new AssessmentViewHolder(item, this.context, this.level, this.featureId, this.courseLoader, this.levelStyler, this.styleHelper);
    }

    @Override
    public void onBindViewHolder(AssessmentViewHolder holder, int position) {
        // The position indexes filtered(), not the full assessment collection, so rows follow
        // whatever filter the parent adapter has applied.
        Object assessment = this.filtered().get(position);
        holder.bind((Assessment)assessment);
    }

    public AssessmentListAdapter(Context context, final Assessments assessments, CollectionListener listener, View layout
            , Level level, String featureId) {
        super(context, level, assessments, listener, layout);
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        this.inflater = inflater;
        this.levelStyler = new ViewStyler(this.context, this.level);
        this.styleHelper = new LabelProvider(this.context, this.level);

        // This is built after featureId and level are assigned, and a single loader is shared by
        // every row's holder.
        this.courseLoader = new CourseLoader(this.context, this.featureId, this.level);
    }
}
