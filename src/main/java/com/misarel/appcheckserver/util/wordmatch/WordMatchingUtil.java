/*
 * Keeps one on-disk Lucene index, used to check which rule keywords occur in recorded entries for
 * a given checkDataId. createConfiguration opens that index either for writing or for searching,
 * and it sets the shared directory, analyzer, writer or searcher fields that the other methods
 * read. getFieldInfo pulls property values by reflection for the field lists chosen by
 * getFieldName. For a search, getFindFields picks the fields and searchSql builds the boolean
 * query. getChineseAndKeyWord or getTopDocs then runs it, and getHighlighter with
 * setPictureContent turns hits into highlighted HTML on a Picture. The "search" setup must run
 * before any query method, since those read indexSearcher and analyzer directly.
 */
package com.misarel.appcheckserver.util.wordmatch;

import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.model.Picture;
import com.misarel.appcheckserver.model.WordMatch.KeyWord;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BooleanQuery.Builder;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLEncoder;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.SimpleSpanFragmenter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class WordMatchingUtil {

	/**
	 * All of these are set by createConfiguration or the setters; which ones are non-null depends
	 * on whether it last ran with "create" or "search".
	 */
	private IndexWriterConfig indexWriterConfig;
	private Directory directory;
	private DirectoryReader directoryReader;
	private IndexSearcher indexSearcher;
	private Analyzer analyzer;
	/**
	 * Only reachable through its getter and setter; searchSql builds its own local array of the
	 * same name.
	 */
	private Occur[] clauses;
	private IndexWriter indexWriter;

	private static final Logger log = LoggerFactory.getLogger(WordMatchingUtil.class);
	
	
	/**
	 * 配置信息创建
	 */
	public void createConfiguration(String INDEX_PATH,String type){

		// Any other type leaves every field unchanged; an IOException is logged and can leave the
		// fields partly set, for example directory opened but no writer.
		switch (type) {
		case "create":

			try {
				directory = FSDirectory.open(FileSystems.getDefault().getPath(INDEX_PATH));
				//new SimpleAnalyzer 按照非字母切分（符号被过滤),并转换成小写
				analyzer = new SimpleAnalyzer();
				indexWriterConfig = new IndexWriterConfig(analyzer);
				indexWriter = new IndexWriter(directory, indexWriterConfig);
			} catch (IOException e) {
				log.info("空指针异常！！！！！！！！");
				log.error(e.getMessage());
			}
			break;
		case "search":

			try {
				directory = FSDirectory.open(FileSystems.getDefault().getPath(INDEX_PATH));
				// The reader sees the index as last committed at this moment; later commits stay
				// invisible until a new reader is opened.
				directoryReader = DirectoryReader.open(directory);
				indexSearcher = new IndexSearcher(directoryReader);
				// The same SimpleAnalyzer is used for querying as for indexing, so keywords are
				// split and lowercased the same way the stored text was.
				analyzer = new SimpleAnalyzer();
			} catch (IOException e) {
				log.error(e.getMessage());
			}
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * 获取某个实体的字段信息
	 *
	 */
	public Map<String, Object> getFieldInfo(Object data,String isCreateIndex) {

		// 得到实体属性名
		List<String> fieldName = getFieldName(isCreateIndex);
		Map<String, Object> fieldNameAndValue = new HashMap<>();

		for (int i = 0; i < fieldName.size(); i++) {
			// Builds the getter name by upper-casing the first letter, so "checkDataId" becomes
			// "getCheckDataId".
			String fieldNameTemp = "get" + fieldName.get(i).toUpperCase().substring(0, 1)
					+ fieldName.get(i).substring(1);
			Object fieldValue = null;
			try {
				// A missing getter or a failing call is logged and the name still goes into the
				// map with a null value.
				Method fieldGetMethod = data.getClass().getMethod(fieldNameTemp);
				fieldValue = fieldGetMethod.invoke(data);
			} catch (Exception e) {
				log.error(e.getMessage());
			}
			// 调用get方法，得到实体属性值
			fieldNameAndValue.put(fieldName.get(i), fieldValue);
		}
		return fieldNameAndValue;
	}
	
	
	/**
	 * 根据操作，获取不同的字段名
	 *
	 */
	public List<String> getFieldName(String isCreateIndex) {

		List<String> fieldName = new ArrayList<>();
		// Any value other than these two gives an empty list, so getFieldInfo then returns an
		// empty map.
		switch (isCreateIndex) {
		case "noCreateIndex":
			fieldName = getFieldNames();
			break;
		case "yesCreateIndex":
			fieldName = getFieldIndexs();
			break;
		default:
			break;
		}
		return fieldName;
	}
	
	
	/**
	 * 返回不被索引的字段
	 * 
	 */
	public List<String> getFieldNames() {

		List<String> fieldName = new ArrayList<>();
		fieldName.add("id");
		fieldName.add("checkDataId");
		fieldName.add("usSdkName");
		fieldName.add("type");
		return fieldName;
	}

	/**
	 * 返回被索引的字段
	 * 
	 */
	public List<String> getFieldIndexs() {

		List<String> fields = new ArrayList<>();
		fields.add("behavior");
		fields.add("detail");
		fields.add("stackTrace");
		return fields;
	}
	
	
	/**
	 * 获取查询字段
	 * 
	 */
	public List<String> getFindFields(int type) {

		List<String> findFields = new ArrayList<>();

		// Type 2 queries only stackTrace, FREQUENCY queries behavior and detail, COOKIE queries
		// detail only; any other type gives an empty list.
		switch (type) {
		case 2:
			findFields.add("stackTrace");
			break;
		case StaticConstant.WordMatchType.FREQUENCY:
			findFields.add("behavior");
			findFields.add("detail");

			break;
		case StaticConstant.WordMatchType.COOKIE:
			findFields.add("detail");
			break;
		default:
			break;

		}
		return findFields;
	}
	
	
	/**
	 * cookie 关键字拼接
	 * 
	 */
	public String cookieKeyWords() {

		Set<String> keyWords = new HashSet<>();
		keyWords.add("cookie");
		keyWords.add("ncookie");
		keyWords.add("Cookie");
		keyWords.add("nCookie");

		// Set.toString gives "[a, b, c, d]"; cutting the brackets and removing spaces leaves a
		// comma-joined string, in HashSet order, which is not fixed.
		String cookie = keyWords.toString().substring(1, keyWords.toString().length() - 1);
		return cookie.replaceAll(" ", "");
	}
	
	
	/**
	 * 查询请求条件布尔查询
	 * 
	 */
	public BooleanQuery searchSql(Long checkDataId, String[] findFields, int type, String keyWord,
			Long start, Long end) {
		// One SHOULD per field, so the keyword may match in any one of the fields.
		Occur[] clauses = findFieldsClauses(findFields);

		// Matches only documents whose checkDataId term equals the decimal text of the id; a null
		// id becomes the text "null".
		Query query1 = new TermQuery(new Term("checkDataId", String.valueOf(checkDataId)));

		BooleanQuery multiFieldQuery = null;
		try {
			log.info("被查询的关键字[{}]", keyWord);
			// The keyword is read as classic query syntax, so input such as an unbalanced quote
			// raises ParseException and the method returns null.
			Query query2 = MultiFieldQueryParser.parse(keyWord, findFields, clauses, analyzer);

			Builder builder = new BooleanQuery.Builder();
			builder.add(new BooleanClause(query1, BooleanClause.Occur.MUST));// MUST
																				//  表示and
			builder.add(new BooleanClause(query2, BooleanClause.Occur.MUST));

			//查询条件
			Query query3 = new TermQuery(new Term("type", "2"));
			//cookie 和敏感信息查询
			if (type == StaticConstant.WordMatchType.DISAGREE || type == StaticConstant.WordMatchType.HIGH_RISK) {
				query3 = new TermQuery(new Term("type", "1"));
			}

			// For REFUSE the type filter is replaced by an inclusive id range from start to end,
			// and type "2" is added as its own clause, so a hit must meet both; other types filter
			// on type "1" or "2" only.
			if (type == StaticConstant.WordMatchType.REFUSE) {
				query3 = LongPoint.newRangeQuery("id", start, end);
				Query query4 = new TermQuery(new Term("type", "2"));
				builder.add(new BooleanClause(query4, BooleanClause.Occur.MUST));
			}
			
			// All clauses except the usSdkName one are MUST, so a hit must pass every filter and
			// match the keyword in at least one field.
			builder.add(new BooleanClause(query3, BooleanClause.Occur.MUST));

			// /cookie首次设置参数
			if (type == StaticConstant.WordMatchType.DISAGREE) {
				Query query4 = new TermQuery(new Term("detail", "false"));
				builder.add(new BooleanClause(query4, BooleanClause.Occur.MUST));
			}

			if (type == StaticConstant.WordMatchType.INTERCEPTION) {
				Query query4 = new TermQuery(new Term("usSdkName", "N/A"));
				// Drops documents whose usSdkName term is exactly "N/A"; the MUST clauses still
				// decide what matches.
				builder.add(new BooleanClause(query4, BooleanClause.Occur.MUST_NOT));
			}

			multiFieldQuery = builder.build();
		} catch (ParseException e) {
			log.error(e.getMessage());
		}

		return multiFieldQuery;
	}
	
	
	/**
	 * 查询的字段
	 * 
	 * @param findFields
	 * @return
	 */
	public Occur[] findFieldsClauses(String[] findFields) {
		Occur[] clauses = new Occur[findFields.length];
		for (int i = 0; i < findFields.length; i++) {
			clauses[i] = BooleanClause.Occur.SHOULD;// SHOULD 表示or
		}
		return clauses;
	}
	
	
	/**
	 * 获得匹配到的规则信息
	 */
	public Map<String, String> getChineseAndKeyWord(List<? extends KeyWord> keyWords, Long checkDataId, String[] findFields,
			int type, Long start, Long end) {

		// The result always holds both keys, with an empty string when nothing matched.
		Map<String, String> chineseAndKeyWord = new HashMap<>(16);
		Set<String> keyWord = new HashSet<>();
		Set<String> chinese = new HashSet<>();
		BooleanQuery multiFieldQuery;

		// One search per keyword; any hit counts it. A keyword that does not parse is skipped, and
		// an IOException on one keyword is logged; the loop goes on.
		for (int i = 0; i < keyWords.size(); i++) {
			multiFieldQuery = searchSql(checkDataId, findFields, type, keyWords.get(i).getKeyWord(), start, end);
			if (multiFieldQuery == null) {
				continue;
			}
			TopDocs topDocsTemp;
			try {
				// Only whether the hit count is non-zero matters here; the 1000 limit caps the
				// returned documents, not the count.
				topDocsTemp = indexSearcher.search(multiFieldQuery, 1000);
				if (topDocsTemp.totalHits != 0) {
					keyWord.add(keyWords.get(i).getKeyWord());
					chinese.add(keyWords.get(i).getChinese());
				}
			} catch (IOException e) {
				log.error(e.getMessage());
			}
		}
		// For matches "phone" and "imei", "[phone, imei]" becomes "phone,imei"; spaces inside a
		// keyword are removed too, and the order follows the HashSet.
		chineseAndKeyWord.put("keyWord", keyWord.toString().replaceAll(" ", "").substring(1,
				keyWord.toString().replaceAll(" ", "").length() - 1));
		chineseAndKeyWord.put("chinese", chinese.toString().replaceAll(" ", "").substring(1,
				chinese.toString().replaceAll(" ", "").length() - 1));

		return chineseAndKeyWord;
	}
	
	
	/**
	 * 获取某个布尔查询的结果
	 *
	 */
	public ScoreDoc[] getTopDocs(BooleanQuery multiFieldQuery, Picture picture, String keyWords) {
		ScoreDoc[] scoreDocs;
		try {
			// totalHits counts every match, so the count stored on picture can exceed the at most
			// 1000 ScoreDocs returned; null is returned on IOException.
			TopDocs topDocs = indexSearcher.search(multiFieldQuery, 1000);
			picture.setCount(topDocs.totalHits);
			log.info("匹配[{}]总共查询到[{}]个文档", keyWords, topDocs.totalHits);
			scoreDocs = topDocs.scoreDocs;
			return scoreDocs;
		} catch (IOException e) {
			log.error(e.getMessage());
			return null;
		}
	}
	
	
	
	
	/**
	 * 高亮显示
	 * 
	 */
	public Highlighter getHighlighter(BooleanQuery multiFieldQuery) {

		// Scorer对象作用是在对查询结果高亮显示时，给高亮的内容评分
		// 它也是使用Query查询返回的结果，对比索引文档的内容来现实评分的
		// 自定义的样式 <font color="red">
		SimpleHTMLFormatter formatter = new SimpleHTMLFormatter("<font color='red'>", "</font>");
		// The scorer takes its terms from the same query that found the hits, so only those terms
		// are marked red.
		QueryScorer scorer = new QueryScorer(multiFieldQuery);
		// Fragments are cut around matched spans at about 1000 characters each.
		Fragmenter fragmenter = new SimpleSpanFragmenter(scorer, 1000);
		// The encoder HTML-escapes the stored text before the font tags are inserted.
		Highlighter highlight = new Highlighter(formatter, new SimpleHTMLEncoder(), scorer);
		highlight.setTextFragmenter(fragmenter);// 设置一下要显示的片段

		return highlight;
	}
	

	
	/**
	 * 保存规则匹配信息
	 */
	public void setPictureContent(ScoreDoc[] scoreDocs, Analyzer analyzer, String[] findFields, Highlighter highlight, Picture picture) {
		// The HashSet drops identical fragments across hits and fields, and it does not keep hit
		// order.
		Set<String> st = new HashSet<>();
		
		// A hit that fails is logged and skipped; the other hits are still kept.
		for (int i = 0; i < scoreDocs.length; i++) {
			try {
				// 取出命中的文档对象
				Document document = indexSearcher.doc(scoreDocs[i].doc);
				for (int j = 0; j < findFields.length; j++) {
					// getBestFragment gives null when no query term appears in the text, and such
					// a field is then skipped.
					String header = highlight.getBestFragment(analyzer, findFields[j], document.get(findFields[j]));
	
					// For detail the stored value is read as JSON, and only its "header" property
					// is highlighted; this replaces the fragment found above.
					if ("detail".equals(findFields[j])) {
	
						JSONObject parse=null; 
						try {
							parse = JSONObject.parseObject(document.get("detail"));
						} catch (Exception e) {
							
							log.error(e.getMessage());
							log.error("获取detail的json串异常" + document.get("detail"));
						}
	
						String newDetail="";
						if (parse != null) {
							// A header that is not a string throws ClassCastException, which the
							// outer catch logs, skipping the rest of that hit.
							newDetail= (String) parse.get("header");
						}
						
						header = highlight.getBestFragment(analyzer, findFields[j], newDetail);
	
					}
	
					if (header != null) {
	
						// Fragments over 200 characters are wrapped in a fixed-layout 800-wide
						// table with break-all, so long unbroken text wraps.
						if (header.length() > 200) {
							header = "<table width=\"800\" style=\"table-layout:fixed;\">\n  <tr>\n     <td width=\"100%\" style=\"word-break : break-all; \">\n" +header+"     </td>\n"+"  </tr>\n"+"</table>";
						}
						st.add((header + "<br/>"));
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
		// With no fragments, any content already on picture is left as it was; otherwise it
		// becomes the bracketed, comma-separated set text.
		if(st.size()>0){
			picture.setContent(st.toString());
		}
	}

	public IndexWriterConfig getIndexWriterConfig() {
		return indexWriterConfig;
	}

	public void setIndexWriterConfig(IndexWriterConfig indexWriterConfig) {
		this.indexWriterConfig = indexWriterConfig;
	}

	public Directory getDirectory() {
		return directory;
	}

	public void setDirectory(Directory directory) {
		this.directory = directory;
	}

	public DirectoryReader getDirectoryReader() {
		return directoryReader;
	}

	public void setDirectoryReader(DirectoryReader directoryReader) {
		this.directoryReader = directoryReader;
	}

	/**
	 * The query methods use whatever searcher is set here at the time of the call.
	 */
	public IndexSearcher getIndexSearcher() {
		return indexSearcher;
	}

	public void setIndexSearcher(IndexSearcher indexSearcher) {
		this.indexSearcher = indexSearcher;
	}

	public Analyzer getAnalyzer() {
		return analyzer;
	}

	public void setAnalyzer(Analyzer analyzer) {
		this.analyzer = analyzer;
	}

	public Occur[] getClauses() {
		return clauses;
	}

	public void setClauses(Occur[] clauses) {
		this.clauses = clauses;
	}

	/**
	 * Null unless createConfiguration last succeeded with "create" or the setter was used.
	 */
	public IndexWriter getIndexWriter() {
		return indexWriter;
	}

	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}

}
