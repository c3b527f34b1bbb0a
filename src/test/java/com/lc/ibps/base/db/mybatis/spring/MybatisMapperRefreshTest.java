/*
 * Checks that MyBatis mapper XML is loaded at start-up and read again at runtime after the file on
 * disk changes. The properties turn the refresh feature on and set its delay and sleep to one
 * second. The test first reads the statement's value. It then rewrites the mapper so the literal 1
 * becomes 2 and polls until the new value appears. The `finally` block puts the original text
 * back.
 */
package com.lc.ibps.base.db.mybatis.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;

@SpringBootTest(properties = { "db.refresh.enabled=true", "db.refresh.delay-seconds=1", "db.refresh.sleep-seconds=1" })
public class MybatisMapperRefreshTest {

	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	@Test
	public void mapperLoadedAtStartAndReloadedWhenEdited() throws Exception {
		SqlSessionTemplate template = new SqlSessionTemplate(sqlSessionFactory);
		assertEquals(1, (Integer) template.selectOne("test.refresh.value"));

		// The mapper is edited through its copy on the test classpath, because that is the file
		// the running factory loaded.
		File mapperFile = new ClassPathResource("com/lc/ibps/base/db/mybatis/mapping/RefreshMapper.xml").getFile();
		String original = new String(Files.readAllBytes(mapperFile.toPath()), StandardCharsets.UTF_8);
		try {
			Files.write(mapperFile.toPath(), original.replace(">1<", ">2<").getBytes(StandardCharsets.UTF_8));
			// Moving the modification time two seconds ahead makes the file count as newer than
			// the last time the refresher recorded, even if the write lands in the same second.
			mapperFile.setLastModified(System.currentTimeMillis() + 2000);
			int value = 1;
			// Polls up to 50 times at 200 ms, about ten seconds in all, and stops as soon as the
			// reloaded statement returns 2.
			for (int i = 0; i < 50 && value != 2; i++) {
				Thread.sleep(200);
				value = template.selectOne("test.refresh.value");
			}
			assertEquals(2, value);
		} finally {
			// Writing the original text back keeps the value at 1 for later runs, even when the
			// assertion above fails.
			Files.write(mapperFile.toPath(), original.getBytes(StandardCharsets.UTF_8));
		}
	}
}
