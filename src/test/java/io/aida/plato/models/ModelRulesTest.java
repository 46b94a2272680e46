/*
 * Robolectric unit tests of model rules built straight from JSON: which application fields show
 * for a job state, Comment equality by id, and the key a Document derives from its URL.
 */
package io.aida.plato.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

  @Test
  public void applicationFieldsVisibleForAStateKeepOnlyFieldsWithAVisibleFieldInIt() throws Exception {
    // Field a has a job field listed for open, b only for done, and c for open but with its only
    // job field invisible, so only a is visible for open.
    JSONArray fields = new JSONArray()
        .put(field("a", "[{\"id\":\"f1\",\"states\":[\"open\"]}]"))
        .put(field("b", "[{\"id\":\"f2\",\"states\":[\"done\"]}]"))
        .put(field("c", "[{\"id\":\"f3\",\"visible\":false,\"required\":true,\"states\":[\"open\"]}]"));
    ApplicationFieldList list = new ApplicationFieldList(fields);
    JobState open = new JobState(new JSONObject("{\"id\":\"open\"}"));
    assertEquals(1, list.getFieldsVisibleFor(open).size());
    assertEquals("a", list.getFieldsVisibleFor(open).get(0).getId());
  }

  @Test
  public void commentsWithTheSameIdAreOneInASet() throws Exception {
    java.util.Set<Comment> comments = new java.util.HashSet<>();
    comments.add(new Comment(new JSONObject().put("id", "c1").put("message", "Hi")));
    // Two comments with the same id but different messages: the set keeps one, so equality and
    // hashing go by id, and a comparison with null is false.
    comments.add(new Comment(new JSONObject().put("id", "c1").put("message", "Hi, edited")));
    assertEquals(1, comments.size());
    assertFalse(comments.iterator().next().equals(null));
  }

  @Test
  public void aDocumentOutsideTheDocumentsFolderKeysOnItsWholeUrl() throws Exception {
    // Outside a documents folder the whole URL becomes the key with each slash turned into an
    // underscore; inside one, the key starts at "documents".
    assertEquals("https:__cdn.example_guide.pdf", new Document(new JSONObject().put("document_url", "https://cdn.example/guide.pdf")).getDocumentKey());
    assertEquals("documents_a_guide.pdf", new Document(new JSONObject().put("document_url", "https://cdn.example/documents/a/guide.pdf")).getDocumentKey());
  }

  private static JSONObject field(String id, String additional) throws Exception {
    // Builds a field whose additional_job_fields are parsed from the given JSON text.
    return new JSONObject().put("id", id).put("additional_job_fields", new JSONArray(additional));
  }
}
