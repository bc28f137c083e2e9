/*
 * Wraps Lucene through WordMatchingUtil. creatIndex writes each object of a list as one document,
 * keyed on "id", so adding the same id again replaces that document. searchIndex builds a query
 * from keyword objects and fills a Picture with the hits and highlights. searchCookie pulls cookie
 * values out of the "detail" field of hits. Each call makes its own WordMatchingUtil, so calls
 * share only the index folder, and searches see only what creatIndex has committed.
 */
package com.misarel.appcheckserver.util.wordmatch;

import com.misarel.appcheckserver.model.BehaviorMatch;
import com.misarel.appcheckserver.model.Picture;
import com.misarel.appcheckserver.model.WordMatch.KeyWord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.Highlighter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 分词检索工具类
 */
public class WordMatching<T> {
	//日志定义
	private static final Logger log = LoggerFactory.getLogger(WordMatching.class);

	//分词语句模板定义
	private static final String KEY_WORD = "keyWord";

	/**
     * @Description: 创建索引方法
     */
	public void creatIndex(String indexPath, List<?>createDataIndex){
		WordMatchingUtil wordMatchingUtil = new WordMatchingUtil();
		wordMatchingUtil.createConfiguration(indexPath, "create");

		IndexWriter indexWriter = wordMatchingUtil.getIndexWriter();

		try {
			for (int i=0;i<createDataIndex.size();i++){

				Document document = new Document();
				Object data = createDataIndex.get(i);

				// Fields in the "noCreateIndex" group are stored as StringField, matched only as
				// the whole exact value; a null value becomes the text "null".
				Map<String, Object>fieldInfo = wordMatchingUtil.getFieldInfo(data,"noCreateIndex");
				for (Map.Entry<String,Object>temp:fieldInfo.entrySet()){
					document.add(new StringField(temp.getKey(), String.valueOf(temp.getValue()), Field.Store.YES));
				}

				// These fields are tokenized for searching; blank values are skipped, but null
				// becomes "null", which is not blank and so is indexed.
				Map<String, Object>fieldIndexs = wordMatchingUtil.getFieldInfo(data,"yesCreateIndex");
				for (Map.Entry<String,Object>temp:fieldIndexs.entrySet()){
					if (StringUtils.isNotBlank(String.valueOf(temp.getValue()))) {
						document.add(new Field(temp.getKey(), String.valueOf(temp.getValue()), TextField.TYPE_STORED));
					}
				}
				//添加或者更新索引库
				Term term = new Term("id", String.valueOf(fieldInfo.get("id")));
				indexWriter.updateDocument(term, document);
				// Committing after each document keeps earlier documents when a later one fails,
				// since rollback discards only changes made since the last commit.
				indexWriter.commit();

			}
		} catch (Exception e) {
			// Failures are only logged, so the caller is not told that indexing stopped partway.
			try {
				indexWriter.rollback();//进行回滚
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			log.error(e.getMessage());
		} finally {
			try {
				indexWriter.close();
			} catch (IOException e) {
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * @Description: 搜索数据方法
	 */
	public void searchIndex(String indexPath, List<? extends KeyWord> keyWords, String[] findFields, Picture picture,
							Long checkDataId, int type, Long start, Long end) throws Exception {
		WordMatchingUtil wordMatchingUtil = new WordMatchingUtil();
		wordMatchingUtil.createConfiguration(indexPath, "search");
		wordMatchingUtil.getIndexSearcher();
		Map<String,String> chineseAndKeyWord = wordMatchingUtil.getChineseAndKeyWord(keyWords,checkDataId,findFields, type,start,end);

		// The chinese text is set even when there is no query text; in that case no search runs
		// and the picture carries only this value.
		picture.setChinese(chineseAndKeyWord.get("chinese"));
		if (StringUtils.isNotBlank(chineseAndKeyWord.get(KEY_WORD))){
			log.info("联合查询语句[{}]",chineseAndKeyWord.get(KEY_WORD));
			
			//设置搜索条件
			BooleanQuery multiFieldQuery = wordMatchingUtil.searchSql(checkDataId,findFields, type,chineseAndKeyWord.get(KEY_WORD),start,end);

			//查询
			ScoreDoc[] scoreDocs = wordMatchingUtil.getTopDocs(multiFieldQuery,picture,chineseAndKeyWord.get(KEY_WORD));
			Highlighter highlight = wordMatchingUtil.getHighlighter(multiFieldQuery);

			//封装查询结果
			wordMatchingUtil.setPictureContent(scoreDocs,wordMatchingUtil.getAnalyzer(),findFields,highlight,picture);
		}
	}
	
	/**
	 * @Description: 搜索Cookie信息
	 */
	public List<BehaviorMatch> searchCookie(String indexPath, String[] findFields) throws Exception {
		List<BehaviorMatch> behaviorMatches = new ArrayList<>();
		WordMatchingUtil wordMatchingUtil = new WordMatchingUtil();
		wordMatchingUtil.createConfiguration(indexPath, "search");

		//设置查询条件
		BooleanClause.Occur[] clauses = wordMatchingUtil.findFieldsClauses(findFields);
		// Applies the cookie keywords across every field in findFields, with each field's
		// occurrence rule coming from findFieldsClauses.
		Query multiFieldQuery = MultiFieldQueryParser.parse(wordMatchingUtil.cookieKeyWords(), findFields, clauses, wordMatchingUtil.getAnalyzer());

		//查询
		TopDocs topDocs = wordMatchingUtil.getIndexSearcher().search(multiFieldQuery, 1000);
		ScoreDoc[] scoreDocs = topDocs.scoreDocs;

		for (int i=0;i<scoreDocs.length;i++){

			BehaviorMatch behaviorMatch = new BehaviorMatch();

			Document document = wordMatchingUtil.getIndexSearcher().doc(scoreDocs[i].doc);
			// Each hit must have a stored "detail" field. The lowercase copy finds the first
			// "cookie" in any case, and that position is then used on the original text.
			String detail = document.get("detail").toLowerCase();
			int start = detail.indexOf("cookie");
			log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>开始[{}]",start);
			
			if (start != -1){

				String newDetail = document.get("detail").substring(start);
				// Searching from start+8 cannot throw past the end, since indexOf then just
				// returns -1.
				int endColon = document.get("detail").indexOf(";",start + 8);
				int endComma = document.get("detail").indexOf(",",start + 8);
				log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>结束[{}]",endColon);
				
				if (endColon != -1){
					// Skips "cookie" plus two characters and cuts at the next ";" or "," after
					// them. For example "Cookie: a=1; b=2" gives "a=1". A ";" wins over a ",";
					// with neither, the whole tail starting at "cookie" is kept.
					newDetail = document.get("detail").substring(start+ 8,endColon);
				}else {
					if (endComma != -1){
						newDetail = document.get("detail").substring(start+8,endComma);
					}
				}

				// The stored "id" must parse as a number, or this throws and ends the whole
				// search.
				behaviorMatch.setId(Long.valueOf(document.get("id")));
				behaviorMatch.setDetail(newDetail);
				behaviorMatches.add(behaviorMatch);
				
			}
		}
		// Hits whose detail lacks "cookie" are skipped, so the list can be shorter than the hit
		// count, or empty.
		return behaviorMatches;
	}
}
