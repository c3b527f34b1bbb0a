package com.lc.ibps.base.db.mybatis.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(properties = { "db.refresh.enabled=true", "db.refresh.delay-seconds=1", "db.refresh.sleep-seconds=1" })
public class MybatisMapperRefreshTest {

	private static File mapperFile;

	private static String mapper(int value) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"http://mybatis.org/dtd/mybatis-3-mapper.dtd\">\n"
				+ "<mapper namespace=\"test.refresh\"><sql id=\"value\">" + value + "</sql>"
				+ "<select id=\"value\" resultType=\"int\">select <include refid=\"value\"/></select></mapper>";
	}

	@DynamicPropertySource
	static void mapperLocation(DynamicPropertyRegistry registry) throws Exception {
		File dir = Files.createTempDirectory("mapping").toFile();
		mapperFile = new File(dir, "RefreshMapper.xml");
		Files.write(mapperFile.toPath(), mapper(1).getBytes(StandardCharsets.UTF_8));
		registry.add("db.refresh.mapper-locations", () -> "file:" + dir.getAbsolutePath() + "/*.xml");
	}

	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	@Test
	public void editedMapperReloadedWithoutRestart() throws Exception {
		Configuration configuration = sqlSessionFactory.getConfiguration();
		try (InputStream inputStream = Files.newInputStream(mapperFile.toPath())) {
			new XMLMapperBuilder(inputStream, configuration, mapperFile.toURI().toString(), configuration.getSqlFragments()).parse();
		}
		SqlSessionTemplate template = new SqlSessionTemplate(sqlSessionFactory);
		assertEquals(1, (Integer) template.selectOne("test.refresh.value"));

		Files.write(mapperFile.toPath(), mapper(2).getBytes(StandardCharsets.UTF_8));
		mapperFile.setLastModified(System.currentTimeMillis() + 2000);
		int value = 1;
		for (int i = 0; i < 50 && value != 2; i++) {
			Thread.sleep(200);
			value = template.selectOne("test.refresh.value");
		}
		assertEquals(2, value);
	}
}
