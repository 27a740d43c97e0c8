/*
 * Integration tests drive the comment HTTP endpoints through MockMvc against a MariaDB test
 * database and a temporary upload directory. They check the code and data of each JSON envelope.
 * Each test first claims a fresh random page id, and post then sends that id and its returned
 * password with every JSON request. add records a root comment and finds its id through the list
 * endpoint. JdbcTemplate writes top_level and commentable straight to the tables where the tests
 * need those states.
 */
package cn.net.pribezo.comment;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * The datasource URL creates the comment_test database on first connect if it is missing, and
 * uploads go under the JVM temp directory.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://localhost:3306/comment_test?createDatabaseIfNotExist=true",
        "web.file.path=${java.io.tmpdir}/comment-test-upload"})
@AutoConfigureMockMvc
class CommentApplicationTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    // Set by claim and changed in passwordCheckRefuses. JUnit 5 makes a new instance for each test
    // method by default, so no value carries over between tests.
    private String pageId;

    private String password;

    // Parses the whole response body as JSON without checking the HTTP status, so failures are
    // asserted through the code field.
    private JsonNode call(RequestBuilder request) throws Exception {
        return objectMapper.readTree(mockMvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    // keyValues alternate name and value; for example, post(url, "content", "x") sends {pageId,
    // password, content: "x"}. Later pairs overwrite earlier keys, and an odd count throws at
    // keyValues[i + 1].
    private JsonNode post(String url, Object... keyValues) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("pageId", pageId);
        body.put("password", password);
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        return call(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post(url)
                .contentType(MediaType.APPLICATION_JSON).content(objectMapper.writeValueAsString(body)));
    }

    // The password sent with the claim is whatever the field holds, null in a fresh test instance.
    private void claim() throws Exception {
        pageId = UUID.randomUUID().toString();
        password = post("/comment/tryLockPageId").at("/data/password").asText();
    }

    /** Adds a comment and returns its id, found as the newest root comment of the page. */
    private String add(String content) throws Exception {
        assertThat(post("/comment/add", "content", content).get("data").asBoolean()).isTrue();
        // Correct only if the list puts the newest root comment first; pageSize 1 keeps just that
        // entry at content/0.
        return post("/comment/list", "pageNo", 1, "pageSize", 1).at("/data/content/0/id").asText();
    }

    @Test
    void echo() throws Exception {
        // The body is the literal text, not a JSON envelope.
        mockMvc.perform(get("/comment/test/hello")).andExpect(content().string("hello"));
    }

    @Test
    void tryLockPageIdRefusesSecondClaim() throws Exception {
        claim();
        // The server returns a 32-character password for a newly claimed page.
        assertThat(password).hasSize(32);
        // Claiming the same page id again gives 1003, even when the right password is sent.
        assertThat(post("/comment/tryLockPageId").get("code").asInt()).isEqualTo(1003);
    }

    @Test
    void addAndListNestReply() throws Exception {
        claim();
        String parent = add("first");
        assertThat(post("/comment/add", "content", "reply", "parentId", parent).get("data").asBoolean()).isTrue();
        JsonNode page = post("/comment/list", "pageNo", 1, "pageSize", 10).get("data");
        // Only root comments are counted, so the reply raises the total to 1, not 2.
        assertThat(page.get("totalElements").asInt()).isEqualTo(1);
        assertThat(page.at("/content/0/content").asText()).isEqualTo("first");
        assertThat(page.at("/content/0/children/0/content").asText()).isEqualTo("reply");
        // isMissingNode is true when the path is absent, which shows the entity's ip column is not
        // sent.
        assertThat(page.at("/content/0/ip").isMissingNode()).isTrue();
    }

    @Test
    void topListReturnsOnlyTopComments() throws Exception {
        claim();
        String top = add("top");
        add("plain");
        // Marks one comment as top through SQL.
        jdbcTemplate.update("update ks_comment set top_level = 1 where id = ?", top);
        JsonNode content = post("/comment/topList", "pageNo", 1, "pageSize", 10).at("/data/content");
        assertThat(content.size()).isEqualTo(1);
        assertThat(content.at("/0/id").asText()).isEqualTo(top);
    }

    // Likes and dislikes are counted separately on the same comment.
    @Test
    void likesThenDislikesCount() throws Exception {
        claim();
        String id = add("liked");
        assertThat(post("/comment/likes", "id", id, "like", true).at("/data/likes").asInt()).isEqualTo(1);
        // The dislike leaves likes at 1 and raises dislikes from 0 to 1.
        JsonNode counts = post("/comment/likes", "id", id, "dislike", true).get("data");
        assertThat(counts.get("likes").asInt()).isEqualTo(1);
        assertThat(counts.get("dislikes").asInt()).isEqualTo(1);
        // An unknown comment id gives 1007 instead of a count.
        assertThat(post("/comment/likes", "id", "unknown", "like", true).get("code").asInt()).isEqualTo(1007);
    }

    @Test
    void uploadFetchAndDeleteFile() throws Exception {
        claim();
        // Upload goes as a multipart form, so pageId and password are request parameters rather
        // than a JSON body.
        JsonNode uploaded = call(multipart("/comment/file/upload")
                .file(new MockMultipartFile("file", "a.txt", "text/plain", "body".getBytes()))
                .param("pageId", pageId).param("password", password));
        // data holds the served path of the stored file, which keeps the .txt extension.
        String path = uploaded.get("data").asText();
        assertThat(path).endsWith(".txt");
        // A GET on that path returns the uploaded bytes.
        mockMvc.perform(get(path)).andExpect(content().string("body"));
        // A path that climbs out of the upload directory with /../ is answered 500.
        assertThat(post("/comment/file/delete/", "path", "/../outside.txt").get("code").asInt()).isEqualTo(500);
        assertThat(post("/comment/file/delete/", "path", path).get("code").asInt()).isEqualTo(200);
        // The file is gone after the first delete, so a repeat gives 500.
        assertThat(post("/comment/file/delete/", "path", path).get("code").asInt()).isEqualTo(500);
    }

    @Test
    void v2AddListsTopicCommentsAsChildren() throws Exception {
        claim();
        // A root comment serves as the topic.
        String topic = add("topic");
        // An unknown topicId gives 1005.
        assertThat(post("/comment/v2/add", "content", "c", "topicId", "unknown").get("code").asInt()).isEqualTo(1005);
        assertThat(post("/comment/v2/add", "content", "in topic", "topicId", topic).get("data").asBoolean()).isTrue();
        JsonNode list = post("/comment/v2/list", "pageNo", 1, "pageSize", 10).at("/data/content");
        // The topic may come first or second in the list, so it is picked by id, not by position.
        JsonNode listed = list.get(0).get("id").asText().equals(topic) ? list.get(0) : list.get(1);
        assertThat(listed.at("/children/0/content").asText()).isEqualTo("in topic");
        jdbcTemplate.update("update ks_comment set top_level = 1 where id = ?", topic);
        JsonNode top = post("/comment/v2/topList", "pageNo", 1, "pageSize", 10).at("/data/content");
        assertThat(top.size()).isEqualTo(1);
        // The v2 top list returns only the topic, with its topic comments as children.
        assertThat(top.at("/0/children/0/content").asText()).isEqualTo("in topic");
    }

    @Test
    void passwordCheckRefuses() throws Exception {
        claim();
        String claimed = pageId;
        // An empty password is refused with 400 before any page lookup.
        password = "";
        assertThat(post("/comment/add", "content", "c").get("code").asInt()).isEqualTo(400);
        pageId = UUID.randomUUID().toString();
        password = "any";
        // A page id that was never claimed gives 1001.
        assertThat(post("/comment/add", "content", "c").get("code").asInt()).isEqualTo(1001);
        pageId = claimed;
        // The wrong password on the claimed page gives 1002 rather than 1005, so the password
        // check runs before the topic lookup.
        assertThat(post("/comment/v2/add", "content", "c", "topicId", "t").get("code").asInt()).isEqualTo(1002);
    }

    @Test
    void addRefusesUnknownParentAndClosedPage() throws Exception {
        claim();
        // A parentId that matches no comment gives 1004.
        assertThat(post("/comment/add", "content", "c", "parentId", "unknown").get("code").asInt()).isEqualTo(1004);
        jdbcTemplate.update("update ks_page_id set commentable = 0 where page_id = ?", pageId);
        // commentable 0 closes the page, so adding gives 1006.
        assertThat(post("/comment/add", "content", "c").get("code").asInt()).isEqualTo(1006);
    }

}
