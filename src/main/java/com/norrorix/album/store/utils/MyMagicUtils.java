/*
 * Edits an MV item's title, description and visibility, and exports a locally played MV into a
 * zipped .mv file on the SD card. The edit path runs update(), which seeds the visibility keys in
 * DiyData from the item's cpublic digits. It then shows an edit dialog, combines the choices in
 * returnIsopen() and posts them with updateInfoAsyncTask, which writes the result to the list, the
 * database and the caller's handler. The export path runs export(), which finds the item's slot in
 * Cocos2dx local storage and checks the recorded files with isNeedExport(). It then either asks
 * the user to play the MV first, asks before overwriting, or runs exportAsynvTask to stage, zip
 * and clean up. The export path reads the comic field, which only the two-argument constructor
 * sets; ziplist and dialog are shared by both tasks.
 */
package com.norrorix.album.store.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.HomeComicDao;
import com.norrorix.album.store.myui.NormalDialog;
import com.norrorix.album.store.myui.NormalDialogTo;
import com.norrorix.album.store.myui.NormalDialogToo;
import com.norrorix.album.store.myui.UpdateDiyEditDialog;
import com.norrorix.album.store.myui.WaitDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class MyMagicUtils
{

	/**
	 * Shared singleton DAO used to load the item before editing and to save it after a successful
	 * update.
	 */
	private HomeComicDao comicDao;
	private Activity activity;
	/**
	 * Item being exported; every export path builds its file names from its uid, oldcpid and
	 * indexno.
	 */
	private Comic comic;
	/**
	 * Key-value store for the edit dialog's visibility choices under the keys isopen, friends,
	 * concerns and fensi.
	 */
	private DiyData diyData;
	/**
	 * Folders to zip into the .mv file; cleared at the start of every export task so paths from an
	 * earlier run are not zipped again.
	 */
	private List<String> ziplist = new ArrayList<String>();
	/**
	 * Wait dialog replaced by each task's onPreExecute and dismissed in its onPostExecute.
	 */
	private WaitDialog dialog;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message -20 starts the comment fetch; any other code is ignored.
			switch (msg.what)
			{
			case -20:
				OnlineCurComic(msg.arg1);
				break;

			default:
				break;
			}
		}
	};

	public MyMagicUtils(Activity activity, Comic comic)
	{
		this.activity = activity;
		comicDao = HomeComicDao.getInstan(activity);
		diyData = new DiyData();
		this.comic = comic;
	}

	public MyMagicUtils(Activity activity)
	{
		this.activity = activity;
		comicDao = HomeComicDao.getInstan(activity);
		diyData = new DiyData();

	}

	// 根据保存的公开设置计算isopen值
	int returnIsopen()
	{
		// Returns 0 when the item is not open. When it is open, the digits of the chosen groups
		// are joined in the order friends, concerns, fensi.
		int isopen = diyData.getIntegerData(activity, "isopen", 0);

		if (isopen == 1)
		{
			int friend = diyData.getIntegerData(activity, "friends", 0);
			int concern = diyData.getIntegerData(activity, "concerns", 0);
			int fensi = diyData.getIntegerData(activity, "fensi", 0);

			// Worked example: friends=2, concerns=0, fensi=4 gives 24. Any combination not listed
			// here keeps isopen at 1.
			if (friend == 0 && concern == 0 && fensi == 0)
			{
				isopen = 1;
			}
			else if (friend == 0 && concern == 0 && fensi == 4)
			{
				isopen = 4;
			}
			else if (friend == 0 && concern == 3 && fensi == 0)
			{
				isopen = 3;
			}
			else if (friend == 0 && concern == 3 && fensi == 4)
			{
				isopen = 34;
			}
			else if (friend == 2 && concern == 0 && fensi == 0)
			{
				isopen = 2;
			}
			else if (friend == 2 && concern == 0 && fensi == 4)
			{
				isopen = 24;
			}
			else if (friend == 2 && concern == 3 && fensi == 0)
			{
				isopen = 23;
			}
			else if (friend == 2 && concern == 3 && fensi == 4)
			{
				isopen = 234;
			}
		}
		else
		{
			isopen = 0;
		}

		return isopen;
	}

	/**
	 * The handler parameter shadows the field and is the one handed to the update task, so the
	 * caller receives message 20 on success. postion indexes comicList.
	 */
	public void update(int type, int chapterid, int markid, Handler handler,
			int postion, ArrayList<Comic> comicList, int ismvortime,
			int islineorpoint, Context context)
	{

		Comic comic = comicDao.getSimpleComicInfo(chapterid, ismvortime,
				islineorpoint, context);
		// All four keys are reset first so choices stored for an earlier item do not carry over
		// into this one.
		diyData.insertIntegerData(activity, "isopen", 0);
		diyData.insertIntegerData(activity, "friends", 0);
		diyData.insertIntegerData(activity, "concerns", 0);
		diyData.insertIntegerData(activity, "fensi", 0);

		diyData.insertStringData(activity, "diy_intro", comic.sharecontent);
		diyData.insertStringData(activity, "diy_title", comic.title);

		// cpublic is read digit by digit, so a stored 23 sets isopen=1, friends=2 and concerns=3,
		// and returnIsopen later rebuilds 23 from those keys. A later matching digit overrides the
		// isopen written by an earlier one.
		String cpublic = String.valueOf(comic.cpublic);

		if (cpublic.contains("0"))
		{
			diyData.insertIntegerData(activity, "isopen", 0);
		}

		if (cpublic.contains("1"))
		{
			diyData.insertIntegerData(activity, "isopen", 1);
		}

		if (cpublic.contains("2"))
		{
			diyData.insertIntegerData(activity, "isopen", 1);
			diyData.insertIntegerData(activity, "friends", 2);
		}
		if (cpublic.contains("3"))
		{
			diyData.insertIntegerData(activity, "isopen", 1);
			diyData.insertIntegerData(activity, "concerns", 3);
		}
		if (cpublic.contains("4"))
		{
			diyData.insertIntegerData(activity, "isopen", 1);
			diyData.insertIntegerData(activity, "fensi", 4);
		}

		// 修改当前mv信息
		final UpdateDiyEditDialog editDialog = new UpdateDiyEditDialog(activity);
		editDialog.setTitle("修改属性");
		editDialog.setPostButton("修改", new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int isopen = returnIsopen();
				String title = editDialog.getDiyTitle().toString().trim();
				String sharecontent = editDialog.getwishName().toString()
						.trim();
				// Checks run in order (empty title, empty text, title over 10 chars, text over 400
				// chars), and only the first failure is shown.
				if (title.length() == 0)
				{
					Toast.makeText(activity, "标题不能为空", Toast.LENGTH_SHORT)
							.show();
				}
				else if (sharecontent.length() == 0)
				{
					Toast.makeText(activity, "MV心得不能为空", Toast.LENGTH_SHORT)
							.show();
				}
				else if (title.length() > 10)
				{
					Toast.makeText(activity, "标题输入过长,请保证在10个字以内",
							Toast.LENGTH_SHORT).show();
				}
				else if (sharecontent.length() > 400)
				{
					Toast.makeText(activity, "MV心得输入过长,请保证在400个字以内",
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					editDialog.dismiss();

					// The task keeps the untranscoded title and text for the local copy; only the
					// server request gets the transcoded strings.
					updateInfoAsyncTask task = new updateInfoAsyncTask(title,
							sharecontent, isopen, comic, handler, postion,
							comicList);
					String titles = "";
					String sharecontents = "";
					try { // 标题和心得中文转码
						// Each UTF-8 byte becomes one ISO8859-1 char, so a 3-byte Chinese
						// character is sent as 3 chars. If encoding throws, empty strings are
						// sent.
						titles = new String(title.getBytes("utf-8"),
								"ISO8859-1");
						sharecontents = new String(sharecontent
								.getBytes("utf-8"), "ISO8859-1");

					} catch (Exception e)
					{
					}
					// Parameter order is url, title, chapterid, content, isopen, as passed to
					// RemoteManager's UPDATE request.
					task.execute(
							"http://www.mvstore.example:8080/jmcomicv2/v2/appclient/goperate.json",
							titles, chapterid + "", sharecontents, isopen + "");

				}

			}
		});
		editDialog.setNaveButton("取消", new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				editDialog.dismiss();
			}
		});

	}

	@SuppressLint("SdCardPath")
	void showexport(final int i, final String imagepaths)
	{
		final String filename = comic.uid + "_" + comic.oldcpid + "_"
				+ comic.indexno + ".mv";

		final NormalDialogToo normalDialog = new NormalDialogToo(activity);
		normalDialog.setTitle("导出提示");
		// Shown only when the .mv file already exists; confirming runs the same export task as a
		// first export.
		String name = "此MV已存在于SD卡根目录下的9manDownload文件夹下,文件名为" + filename
				+ ",确定要重新导出吗?";
		normalDialog.setMessage(MyMagicUtils.ToDBC(name));

		normalDialog.setPositiveButton("确定", new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				normalDialog.dismiss();

				exportAsynvTask task = new exportAsynvTask(i, imagepaths);
				task.execute();

			}
		});
		normalDialog.setNegativeButton("取消", new OnClickListener()
		{
			public void onClick(View v)
			{
				normalDialog.dismiss();
			}
		});

	}

	/**
	 * Offered when the recorded files are missing. The play button starts the copy with the field
	 * handler, whose -20 message also leads to OnlineCurComic.
	 */
	void showNormalDialog()
	{
		final NormalDialog normalDialog = new NormalDialog(activity);
		normalDialog.setTitle("导出提示");
		normalDialog.setMessage("本地文件不存在，需要播放完一遍后才能导出");
		normalDialog.setPositiveButton("播放", new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				normalDialog.dismiss();

				BeforeCopyUtils copyUtils = new BeforeCopyUtils(activity,
						handler, dialog);
				// The comment fetch starts immediately only when initCopy reports true.
				boolean flag = copyUtils.initCopy(0, comic.downloadurl);
				if (flag)
				{
					OnlineCurComic(0);
				}
			}
		});

		normalDialog.setNegativeButton("取消", new OnClickListener()
		{
			public void onClick(View v)
			{
				normalDialog.dismiss();
			}
		});
	}

	void OnlineCurComic(int position)
	{
		// Fetches comments for the item's chapterid, with "0" passed as the last string parameter.
		MyTaskUtils.GetDisPlayCommentAsyncTask task = new MyTaskUtils.GetDisPlayCommentAsyncTask(
				activity, comic, 1, "");
		task.execute("http://www.mvstore.example:8080/jmcomicv2/v1/comic/comments.json",
				String.valueOf(comic.chapterid), String.valueOf(0));
	}

	// 全角转半角
	public static String ToDBC(String input)
	{
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			// 12288 is the full-width space and becomes an ASCII space.
			if (c[i] == 12288)
			{
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms 65281 to 65374 shift down by 65248 to ASCII; for example,
			// full-width 'Ａ' 65313 becomes 'A' 65 and the full-width comma 65292 becomes ','.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	void showSuccessNormalDialog()
	{
		final NormalDialogTo normalDialogTo = new NormalDialogTo(activity);
		normalDialogTo.setTitle("保存提示");
		String filename = comic.uid + "_" + comic.oldcpid + "_"
				+ comic.indexno + ".mv";
		normalDialogTo
				.setMessage(MyMagicUtils
						.ToDBC("MV导出成功,路径于SD卡根目录下的9manDownload文件夹下,文件名为"
								+ filename
								+ "\n提示：导出的mv文件需要使用魔音mv才能播放。\n注意:导出前需要完整播放MV一遍,导出文件才完整。"));
		normalDialogTo.setNegativeButton("确定", new OnClickListener()
		{
			public void onClick(View v)
			{
				normalDialogTo.dismiss();
			}
		});

	}

	/**
	 * Recursively deletes files under path but leaves every directory, including path itself, in
	 * place.
	 */
	void tempDelete(String path)
	{
		File file = new File(path);
		if (!file.exists())
		{
			return;
		}
		File[] files = file.listFiles();
		if (files != null && files.length > 0)
		{
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isFile())
				{
					files[i].delete();

				}
				else if (files[i].isDirectory())
				{

					tempDelete(files[i].getAbsolutePath());

				}
			}
		}
		else
		{
			return;
		}

	}

	@SuppressLint("SdCardPath")
	String export(int i, String imagepath)
	{
		ExpotrFileUtil fileUtil = new ExpotrFileUtil();
		String result = "";
		// Source folder holding the recorded scripts for this item; the datas folder below is a
		// staging area that is zipped and then deleted.
		String recorderserpath = "/mnt/sdcard/9man/mcomics/recorder/"
				+ comic.uid + "/" + comic.oldcpid + "/" + comic.indexno + "/";
		String contentsserpath = "/mnt/sdcard/9manDownload/datas/";
		String recordersoundsoname = "modifysoundarray.so";

		File contentcountFile = new File(contentsserpath);
		if (!contentcountFile.exists())
		{
			contentcountFile.mkdirs();
		}
		// 创建目录结构
		File contentsFile = new File(contentsserpath + "contents/");
		File resFile = new File(contentsserpath + "res/");
		if (!contentsFile.exists())
		{
			contentsFile.mkdirs();
		}
		if (!resFile.exists())
		{
			resFile.mkdirs();
		}
		File contentImageFile = new File(contentsserpath + "contents/images1/");
		if (!contentImageFile.exists())
		{
			contentImageFile.mkdirs();
		}
		// 复制图片到contents/images1
		String[] imagepaths = imagepath.split(";");
		for (int j = 0; j < imagepaths.length; j++)
		{
			try
			{
				// Each image keeps only its last path segment, so images with the same file name
				// in different folders overwrite one another in images1.
				String[] contentlast = imagepaths[j].split("/");
				String contimageName = contentlast[contentlast.length - 1];
				fileUtil.copyFile(new File("/mnt/sdcard/9man/mcomics/"
						+ imagepaths[j]), new File(contentsserpath
						+ "contents/images1/" + contimageName));
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		File contentImageSoFile = new File(contentsserpath
				+ "contents/modifyimagesarray_1000.so");
		try
		{
			fileUtil.copyFile(new File(recorderserpath
					+ "modifyimagesarray_1000.so"), contentImageSoFile);
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		// 读取modifyimagesarray_1000.so 文件 将内容修改完成写入contents/modifyimagesarray_1000.so文件
		String cont = fileUtil.read(contentImageSoFile);
		// Points the copied image script at the staged images1 folder instead of the recorder
		// folder; replaceAll treats its first argument as a regular expression.
		cont = cont.replaceAll("recorder/" + comic.uid, "datas/contents/images1/");
		fileUtil.write(cont, contentImageSoFile);
		// 写入contents/list.so文件
		fileUtil.writeInfoFile(contentsserpath + "contents/list.so", comic);
		// 写入横竖版本标识 contents/flag.so
		fileUtil.writeHenShuFlag(contentsserpath + "contents/flag.so",
				comic.tplhvflag);
		// 复制mcomics下编号为i的目录到datas/res目录下
		fileUtil.copy("/mnt/sdcard/9man/mcomics/" + i, contentsserpath
				+ "res/");
		// 复制 modifysoundarray.so 文件 到contents/modifysoundarray.so
		File recordermusicsoFile = new File(
				recorderserpath + recordersoundsoname);

		if (recordermusicsoFile.exists())// 如果有音乐
		{
			try
			{
				fileUtil.copyFile(recordermusicsoFile, new File(
						contentsserpath + "contents/modifysoundarray.so"));
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// 创建音乐目录
		File contentmusicpathFile = new File(contentsserpath
				+ "contents/music1/");
		if (!contentmusicpathFile.exists())
		{
			contentmusicpathFile.mkdirs();
		}
		// 获取真实音乐文件名
		if (recordermusicsoFile.exists())
		{
			String musiccont = fileUtil.read(recordermusicsoFile);
			if (musiccont.length() != 0)
			{
				// The offset of 11 skips "musicfiles/"; for a script ending in
				// musicfiles/song.mp3' this yields song.mp3.
				String endmusicpath = musiccont.substring(
						musiccont.indexOf("musicfiles") + 11,
						musiccont.lastIndexOf("'"));
				// 从musicfiles目录复制音乐
				File recordermusicFile = new File(
						"/mnt/sdcard/9man/mcomics/musicfiles/" + endmusicpath);
				File contentmusicFile = new File(contentsserpath
						+ "contents/music1/" + endmusicpath);
				if (!contentmusicFile.exists())
				{
					try
					{
						// An empty destination file is created first, so the music entry exists in
						// the zip even when the source file is missing.
						contentmusicFile.createNewFile();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (recordermusicFile.exists())
				{
					try
					{
						fileUtil.copyFile(recordermusicFile, contentmusicFile);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					// 修改contents下modifysoundarray.so音乐的路径并赋值
					File contentsountsoFile = new File(contentsserpath
							+ "contents/" + recordersoundsoname);
					if (contentsountsoFile.exists())
					{
						String conts = fileUtil.read(contentsountsoFile);
						// The staged sound script is rewritten only after the music file has been
						// copied into music1.
						conts = conts.replaceAll("musicfiles",
								"datas/contents/music1");
						fileUtil.write(conts, contentsountsoFile);
					}
					// For song.mp3 this gives "song.", so the lyric file looked for is song.lrc
					// next to the music file.
					String lrclast = endmusicpath.split("mp3")[0];
					// 复制与音乐同名的lrc歌词文件
					File lrcfile = new File(
							"/mnt/sdcard/9man/mcomics/musicfiles/" + lrclast
									+ "lrc");
					File contentlrcfile = new File(contentsserpath
							+ "contents/music1/" + lrclast + "lrc");
					if (lrcfile.exists())
					{
						try
						{
							fileUtil.copyFile(lrcfile, contentlrcfile);
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Only the datas folder is listed, so every zip entry name starts with datas/.
		ziplist.add(contentsserpath);
		File mvFile = new File("/mnt/sdcard/9manDownload/" + comic.uid + "_"
				+ comic.oldcpid + "_" + comic.indexno + ".mv");
		// Any earlier export of the same item is deleted before the new archive is written to the
		// same path.
		if (mvFile.exists())
		{
			mvFile.delete();
		}
		// 压缩为.mv
		String theFile = "/mnt/sdcard/9manDownload/" + comic.uid + "_"
				+ comic.oldcpid + "_" + comic.indexno + ".mv";
		ZipOutputStream outZip = null;
		try
		{
			outZip = new ZipOutputStream(new FileOutputStream(theFile));
			for (int k = 0; k < ziplist.size(); k++)
			{
				File file = new File(ziplist.get(k));
				ZipFiles(file.getParent() + File.separator, file.getName(),
						outZip);
			}
			// finish and close run only on success; the catch closes the stream itself and returns
			// the error text.
			outZip.finish();
			outZip.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			if (outZip != null)
			{
				try
				{
					outZip.close();
				} catch (IOException e2)
				{
				}
			}
			result = "压缩失败：" + e.getMessage();
			return result;
		}
		File file = new File(contentsserpath);
		// The staging folder is deleted only after a successful zip; on failure it stays on the
		// card.
		clear(file); // 清除datas目录

		return result;
	}

	/**
	 * Deletes file and everything under it, depth first, so each directory is empty by the time
	 * its own delete runs.
	 */
	public void clear(File file)
	{
		if (file.exists())
		{
			File[] listFiles = file.listFiles();
			for (File f : listFiles)
			{
				if (f.isDirectory())
				{
					// 递归
					clear(f);
				}
				else
				{
					f.delete();
				}
			}
			file.delete();
		}
	}

	/**
	 * Entry names are paths relative to folderString; with folderString ending in 9manDownload/
	 * and fileString "datas", a file becomes datas/contents/list.so.
	 */
	void ZipFiles(String folderString, String fileString,
			ZipOutputStream zipOutputSteam) throws Exception
	{
		if (zipOutputSteam == null)
			return;
		File file = new File(folderString + fileString);
		if (file.isFile())
		{
			ZipEntry zipEntry = new ZipEntry(fileString);
			FileInputStream inputStream = new FileInputStream(file);
			try
			{
				zipOutputSteam.putNextEntry(zipEntry);
				int len;
				// Copies in 4096-byte chunks; the finally closes the input file even when writing
				// the entry fails.
				byte[] buffer = new byte[4096];
				while ((len = inputStream.read(buffer)) != -1)
				{
					zipOutputSteam.write(buffer, 0, len);
				}
				zipOutputSteam.closeEntry();
			} finally
			{
				inputStream.close();
			}
		}
		else
		{
			String fileList[] = file.list();
			// 若文件夹为空
			if (fileList.length <= 0)
			{
				// An empty folder gets its own entry ending in a separator so the folder still
				// appears in the archive.
				ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
				zipOutputSteam.putNextEntry(zipEntry);
				zipOutputSteam.closeEntry();
			}
			// 若文件夹非空
			for (int i = 0; i < fileList.length; i++)
			{
				ZipFiles(folderString, fileString + File.separator
						+ fileList[i], zipOutputSteam);
			}
		}
	}

	@SuppressLint("SdCardPath")
	public void export()
	{
		Cocos2dxLocalStorage.initByContent("jsb.sqlite", "data", activity
				.getApplicationContext());
		for (int i = 1; i <= 10; i++)
		{
			String path = Cocos2dxLocalStorage.getItem("onlinedownload/" + i);
			// Empty slots are skipped.
			if (path.length() == 0)
			{
				continue;
			}
			else
			{
				if (path.equals(comic.downloadurl))
				{
					// Storage is closed before any dialog or task starts, and the early return
					// keeps the close at the end from running a second time.
					Cocos2dxLocalStorage.destory();
					HashMap<String, Object> map = isNeedExport(i);

					String imagepath = (String) map.get("imagepath");
					boolean flag = (Boolean) map.get("flag");

					// A true flag means recorded files are missing, so the user is asked to play
					// the MV first and the image list is not used.
					if (flag)
					{
						showNormalDialog();
					}
					else
					{
						// 执行导出操作
						String filename = comic.uid + "_" + comic.oldcpid
								+ "_" + comic.indexno + ".mv";
						File file = new File("/mnt/sdcard/9manDownload/"
								+ filename);
						if (file.exists())
						{
							showexport(i, imagepath);
						}
						else
						{
							exportAsynvTask task = new exportAsynvTask(i,
									imagepath);
							task.execute();
						}

					}
					return;
				}
			}
		}
		// No slot holds this item's download URL, so the item has not been played locally.
		showNormalDialog();
		Cocos2dxLocalStorage.destory();

	}

	@SuppressLint("SdCardPath")
	HashMap<String, Object> isNeedExport(int i)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("flag", false);
		// 判断是否有需要复制的文件 不存在 需要播放完成一遍后才能导出
		String serv_path = "/mnt/sdcard/9man/mcomics/recorder/" + comic.uid
				+ "/" + comic.oldcpid + "/" + comic.indexno + "/";
		String imageSoFile = serv_path + "modifyimagesarray_1000.so";
		File file = new File(imageSoFile);
		if (!file.exists())
		{
			map.put("flag", true);
		}
		else
		{
			// 读取这个文件中内容
			String imagepath = readImageSo(file);
			map.put("imagepath", imagepath);
			// Only the last listed image is checked for presence; split drops the trailing empty
			// element, so this is the final real path.
			if (imagepath.length() != 0)
			{
				String[] imagepaths = imagepath.split(";");
				String lastimage = imagepaths[imagepaths.length - 1];
				File lastImageFile = new File("/mnt/sdcard/9man/mcomics/"
						+ lastimage);
				if (!lastImageFile.exists())
				{
					map.put("flag", true);
				}
			}
		}

		File scene1File = new File("/mnt/sdcard/9man/mcomics/" + i
				+ "/scene1.o");
		File scene2File = new File("/mnt/sdcard/9man/mcomics/" + i
				+ "/scene2.o");
		// Both scene files in the slot folder must exist, otherwise the export is refused.
		if (!scene1File.exists() || !scene2File.exists())
		{
			map.put("flag", true);
		}
		return map;
	}

	String readImageSo(File file)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			InputStream in = new FileInputStream(file);
			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			String line;
			try
			{
				// A line like x = 'recorder/5/a.png'; adds recorder/5/a.png; to the result, so the
				// list always ends with ';'. Lines without recorder/ are skipped.
				while ((line = rd.readLine()) != null)
				{
					if (line.contains("recorder/"))
					{
						line = line.substring(line.indexOf("recorder/"),
								line.indexOf("';"));
						sb.append(line + ";");
					}

				}
			} catch (IOException e1)
			{
				e1.printStackTrace();
			} finally
			{
				try
				{
					rd.close();
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		// Returns an empty string when the file is missing or has no matching lines; isNeedExport
		// then skips the last-image check.
		return sb.toString().trim();
	}

	/**
	 * Runs export(i, imagepaths) off the UI thread and reports the outcome on the UI thread.
	 */
	class exportAsynvTask extends AsyncTask<String, Integer, String>

	{
		private int i;
		private String imagepaths;

		public exportAsynvTask(int i, String imagepaths)
		{
			this.i = i;
			this.imagepaths = imagepaths;
		}

		@Override
		protected void onPreExecute()
		{
			dialog = new WaitDialog(activity);
			dialog.setMessage("正在导出本地文件中");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Cleared here, before export() adds the staging folder, so each run zips exactly one
			// folder.
			ziplist.clear();
			String serpath = "/mnt/sdcard/9man/mcomics/recorder/" + comic.uid
					+ "/" + comic.oldcpid + "/" + comic.indexno + "/";
			File diyFile = new File(serpath + "diy0.zip");
			if (diyFile.exists())
			{
				// Deletes an earlier diy0.zip in the recorder folder before exporting again.
				diyFile.delete();// 删除之前的 再次重新导出
			}
			return export(i, imagepaths);
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
			// An empty result means the zip succeeded; any other text is shown to the user as it
			// is.
			if (result.length() == 0)
			{
				showSuccessNormalDialog();
			}
			else
			{
				Toast.makeText(activity, result + "", Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Posts the edited title, text and visibility code to the server, then mirrors them into the
	 * in-memory list and the database.
	 */
	class updateInfoAsyncTask extends AsyncTask<String, Integer, String>
	{
		private String title;
		private String sharecontent;
		private int isopen;
		private Comic comic;
		private Handler handler;
		private int position;
		private ArrayList<Comic> comicList;

		public updateInfoAsyncTask(String title, String sharecontent,
				int isopen, Comic comic, Handler handler, int position,
				ArrayList<Comic> comicList)
		{
			this.title = title;
			this.sharecontent = sharecontent;
			this.isopen = isopen;
			this.comic = comic;
			this.handler = handler;
			this.position = position;
			this.comicList = comicList;
		}

		@Override
		protected void onPreExecute()
		{
			dialog = new WaitDialog(activity);
			dialog.setMessage("修改MV信息...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			RemoteManager manager = new RemoteManager();
			// params arrive in the order url, title, chapterid, content, isopen, as built in
			// update().
			return manager.getRemoteData(RemoteManager.UPDATE, params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			dialog.dismiss();
			// A null reply is treated as a network failure, and nothing local changes.
			if (result == null)
			{
				Toast.makeText(activity, "网络未连接或信号差", Toast.LENGTH_SHORT).show();
			}
			else
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// code 0 means the server refused the change, so the list and database stay as
					// they were.
					if (code == 0)
					{
						Toast.makeText(activity, "服务器错误", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					else
					{
						// 修改本地数据库
						Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT)
								.show();
						// The local copy gets the untranscoded text, and cpublic gets the combined
						// code, such as 24, which update() later splits back into digits.
						comic.title = title;
						comic.cpublic = isopen;
						comic.sharecontent = sharecontent;
						comicList.set(position, comic);
						comicDao.updateComicInfo(comic, 0, 2);
						// Message 20 tells the caller to refresh the row at position.
						handler.sendEmptyMessage(20);
					}
				} catch (Exception e)
				{
					// A malformed reply is only printed, and no toast is shown.
					e.printStackTrace();
				}

				super.onPostExecute(result);
			}

		}
	}

}
