/*
 * Wraps one application field parsed from JSON together with its list of additional job fields,
 * and answers which of those extra fields are shown or mandatory for a given job state or job
 * transition. State queries are handed to JobFieldList, while transition queries filter the list
 * here by each field's own flags and its appliesTo check.
 */
package io.aida.plato.models;

import java.util.Iterator;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class ApplicationField extends BaseModel {
  private final String id;
  private final String name;
  private final JobFieldList additionalFields;

  public final String getId() {
    return this.id;
  }

  public final String getName() {
    return this.name;
  }

  public final JobFieldList getVisibleFieldsFor(JobState jobState) {
    return this.additionalFields.getFieldsVisibleFor(jobState);
  }

  /**
   * Builds a fresh list holding the same AdditionalField objects that are both visible and apply
   * to the transition, in their original order; an empty list means nothing to show.
   */
  public final JobFieldList getVisibleFieldsForTransition(JobTransition jobTransition) {
    JobFieldList jobFieldList = new JobFieldList();
    Iterator it = this.additionalFields.iterator();
    while (it.hasNext()) {
      AdditionalField additionalField = (AdditionalField) it.next();
      if (additionalField.isVisible() && additionalField.appliesTo(jobTransition)) {
        jobFieldList.add(additionalField);
      }
    }
    return jobFieldList;
  }

  public final JobFieldList getRequiredFieldsFor(JobState jobState) {
    return this.additionalFields.getFieldsRequiredFor(jobState);
  }

  /**
   * Same filter as the visible variant but on isRequired alone, so a field that is required yet
   * not visible still appears here.
   */
  public final JobFieldList getRequiredFieldsForTransition(JobTransition jobTransition) {
    JobFieldList jobFieldList = new JobFieldList();
    Iterator it = this.additionalFields.iterator();
    while (it.hasNext()) {
      AdditionalField additionalField = (AdditionalField) it.next();
      if (additionalField.isRequired() && additionalField.appliesTo(jobTransition)) {
        jobFieldList.add(additionalField);
      }
    }
    return jobFieldList;
  }

  public final boolean isVisibleFor(JobTransition jobTransition) {
    return this.additionalFields.isVisibleFor(jobTransition);
  }

  public final boolean isRequiredFor(JobTransition jobTransition) {
    return this.additionalFields.isRequiredFor(jobTransition);
  }

  public ApplicationField(JSONObject json) {
    super(json.toString());
    String emptyDefault = "";
    if (JsonParser.parser.getString(json, "id") != null) {
      this.id = JsonParser.parser.getString(json, "id");
      // A missing name becomes "", not null.
      this.name = JsonParser.parser.getString(json, "name", emptyDefault);
      JsonParser.parser.getInt(json, "data_type", 0);
      this.additionalFields = new JobFieldList(JsonParser.parser.getArray(json, "additional_job_fields"));
    } else {
      throw new NullPointerException();
    }
  }
}
