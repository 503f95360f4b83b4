/*
 * Runs the card-app store operations for the base class, passing catalogue queries (counts, lists,
 * search, charts, adverts, details, types) to the AppService singleton along with the screen-type
 * image size. Installing a card follows a fixed order. First downloadApp or activeFreeApp sets the
 * card's downloading flag under a static lock. Then prepareCard stores a not-installed entry.
 * Finally installCard pushes status, fetches the card-face image, downloads the zip, refreshes the
 * card from its data and reports progress. The static extractCardAssets initialises the shared
 * card store and image manager, then installs zips bundled in assets for configured app ids not
 * yet stored. updateAppStatus refreshes balances and statuses and starts the balance checker
 * thread the first time it runs.
 */
package com.valnovio.impp.appstore;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.model.AdvertList;
import com.valnovio.impp.model.AppListResult;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.model.PurchasedAppList;
import com.valnovio.impp.model.SpecialApp;
import com.valnovio.impp.bankcard.BankCardManager;
import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.net.FileDownloader;
import com.valnovio.impp.storage.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class CardAppManager extends CardServerBase {
	private AppService cardService = AppService.getInstance();
	/**
	 * Read once per instance and sent with every server query so the returned images suit this
	 * screen type.
	 */
	private final String imageSize = AppConfig.getScreenType();
	
	/**
	 * Static, so it is shared by all instances; it only guards the check-and-set of a card's
	 * downloading flag.
	 */
	private static Lock cardLock = new ReentrantLock();

	/**
	 * Reports progress at fixed steps: 20, 30, 40, then 40–60 while downloading, 70–90 in timed
	 * steps, and 100 at the end. It throws ImppException when the card image cannot be fetched or
	 * the refreshed card data is unusable.
	 */
	private void installCard(CardInfo theCard) throws ImppException,
			IOException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		notifyProgress(theCard, 20);

		Vector<CardInfo> cards = new Vector<CardInfo>();
		cards.add(theCard);
		// Only the side effect of this call is used here; the returned vector is not read.
		cardService.updateAppStatus(cards);

		notifyProgress(theCard, 30);

		cardStore.saveCard(theCard);

		notifyProgress(theCard, 40);

		String imageUrl = theCard.getImageUrl();
		// The image is fetched only when the URL is non-empty and saveCard left an entry stored
		// under this app id.
		if (!TextUtils.isEmpty(imageUrl)
				&& cardStore.getCard(theCard.getAppId()) != null) {
			// 获取卡面图片
			Object asyncLock = new Object();

			CardImageLoadListener imageListener = new CardImageLoadListener(
					this, asyncLock);

			Bitmap bitmap = ImageManager.getInstance().getBitmapAsync(imageUrl,
					imageListener, ImageManager.thumbHeight);

			// A bitmap returned at once is saved directly; on null the code waits for the listener
			// to signal asyncLock.
			if (bitmap != null) {
				cardStore.saveIcon(theCard.getAppId(), bitmap);
			} else {
				// 等待图片回调, 最多20秒
				synchronized (asyncLock) {
					try {
						// No wait when the listener has already fired before this point.
						if (!imageListener.loaded) {
							// Waits at most 20 seconds. A timeout or an interrupt falls through to
							// the synchronous getBitmap below, which decides whether the image
							// step succeeded.
							asyncLock.wait(20000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				bitmap = ImageManager.getInstance().getBitmap(imageUrl);
				if (bitmap == null) {
					// Throwing here ends the install; the caller turns it into progress -1.
					throw new ImppException("下载卡面图片失败！");
				} else {
					cardStore.saveIcon(theCard.getAppId(), bitmap);
				}
			}
		}

		// The zip goes to the store's temp path for this app id, and cleanTempFiles runs on that
		// id before refreshCard reads the card. extractCardAssets uses the same order.
		String saveZipPath = CardStorageManager.getInstance().getTempZipPath(
				theCard.getAppId());

		FileDownloader downloader = new FileDownloader();

		downloader.setListener(new DownloadProgressListener(this, theCard));

		downloader.download(theCard.getDownloadUrl(), saveZipPath);

		cardStore.cleanTempFiles(theCard.getAppId());

		// 逐步推进进度直到100
		int progress = 60;
		// Trace: each pass sleeps about 800 ms, then notifies 70, 80 and 90. On the fourth pass
		// progress reaches 100 and the loop breaks without notifying, so four sleeps take about
		// 3.2 s. The 100 is sent at the end of the method.
		while (true) {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			progress += 10;
			if (progress >= 100) {
				break;
			}
			notifyProgress(theCard, progress);
		}

		// A stored card found by this key hands its balance to the new card. The old entry is
		// removed only when its app id differs, ignoring case, so an entry under the same id is
		// kept.
		CardInfo tempCard = cardStore.findCardByKey(theCard.getAppId());
		if (tempCard != null) {
			Log.d("IMPP", "card " + theCard.getName() + "has upgrade app id:"
					+ theCard.getAppId());
			theCard.setBalance(tempCard.getBalance());

			String deleteCardAppID = tempCard.getAppId();
			Log.d("IMPP", "delete old app id:" + deleteCardAppID);
			if (!theCard.getAppId().equalsIgnoreCase(deleteCardAppID)) {
				cardStore.removeCard(deleteCardAppID);
			}
		}

		boolean refreshed = false;
		try {
			// A JSON error and a false result both end in the same ImppException.
			refreshed = cardStore.refreshCard(theCard);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ImppException("您下载的应用数据有问题！");
		}

		if (!refreshed) {
			throw new ImppException("您下载的应用数据有问题！");
		}

		updateCardAppValues(theCard, true);

		// The status is reset on the stored entry, not on theCard; theCard itself is then marked
		// installed.
		cardStore.getCard(theCard.getAppId()).setStatus(0);

		theCard.setInstalled(true);

		notifyProgress(theCard, 100);

	}

	/**
	 * Copies balance and card data from any stored entry, marks the card not installed, adds it to
	 * the store, broadcasts the full card list and reports 15.
	 */
	private void prepareCard(CardInfo theCard) throws ImppException,
			IOException, JSONException {
		copyCardInfo(theCard, false);

		theCard.setInstalled(false);

		cardStore.addCard(theCard, true);

		notifyAppStatus(cardStore.getAllCards());

		notifyProgress(theCard, 15);

	}

	/**
	 * Does nothing when no stored card has this app id. Balance and card data are always copied;
	 * with bForce, the downloading flag, user state and extra info are copied as well, so details
	 * fetched from the server keep local state.
	 */
	private void copyCardInfo(CardInfo theCard, boolean bForce) {
		CardInfo installedCard = cardStore.getCard(theCard.getAppId());
		if (installedCard != null) {
			if (bForce) {
				theCard.setDownloading(installedCard.isDownloading());
				theCard.setUserState(installedCard.getUserState());
				theCard.setExtraInfo(installedCard.getExtraInfo());
			}
			theCard.setBalance(installedCard.getBalance());
			theCard.setCardData(installedCard.getCardData());
		}
	}

	/**
	 * Static startup routine. It sets the shared uiHandler and initialises cardStore from
	 * listPath; ImageManager is initialised in finally, so it still runs when the store init
	 * throws IOException.
	 */
	public static void extractCardAssets(Context context, String listPath) {
		registerLaunchClasses();

		Context appContext = IMPP.getInstance().getApplicationContext();

		uiHandler = new Handler(Looper.getMainLooper());

		try {
			cardStore.init(listPath);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ImageManager.getInstance().init(appContext);
		}

		try {
			cardStore.getAllCards();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ImppException e) {
			e.printStackTrace();
		}
		String appids[] = AppConfig.getAppIds();

		AssetManager manager = context.getAssets();
		// Only app ids the store does not already contain are copied. Each id is handled on its
		// own, so a failure for one id is logged and the loop goes on with the next.
		for (int index = 0; index < appids.length; index++) {

			if (!cardStore.containsAppId(appids[index])) {
				// 先删除遗留的卡
				try {
					// Clears any leftover entry for this id before the fresh copy; any exception
					// here is logged and ignored.
					cardStore.removeCard(appids[index]);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Stays true unless an IOException occurs. Example: a missing asset makes open
				// throw, bReady becomes false, and that id is skipped below.
				boolean bReady = true;

				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				try {
					String saveZipPath = cardStore
							.getTempZipPath(appids[index]);
					inputStream = manager.open("cards/" + appids[index] + ".zip");

					File zipFile = new File(saveZipPath);

					zipFile.createNewFile();

					outputStream = new FileOutputStream(zipFile);

					// 每次取出1024字节
					int READ_BLOCK_SIZE = 1024;
					byte[] buffer = new byte[READ_BLOCK_SIZE];

					// 检查是否读到底
					int len = -1;
					// Copies in 1024-byte blocks until read returns -1, the end of the stream.
					while ((len = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, len);
						bReady = true;
					}

				} catch (IOException e1) {
					e1.printStackTrace();
					bReady = false;
				} finally {
					// The two streams are closed in separate try blocks, so a failure closing the
					// input does not skip closing the output.
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (outputStream != null) {
							outputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (bReady) {
					try {
						cardStore.cleanTempFiles(appids[index]);

						// A fresh CardInfo carrying only the app id is filled by refreshCard from
						// the copied data before it is marked installed and added.
						CardInfo installedCard = new CardInfo();
						installedCard.setAppId(appids[index]);

						cardStore.refreshCard(installedCard);
						installedCard.setInstalled(true);

						cardStore.addCard(installedCard, false);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ImppException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Called once after the loop, even when no id was added.
		saveAppList();
	}

	public CardAppManager() {
		// Binds this instance's callbackHandler to the main looper.
		callbackHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected int getAppCount() throws ImppException {
		// A thrown ImppException passes through unchanged. Any other exception is logged and
		// replaced by an ImppException with a fixed message; the query methods below follow the
		// same pattern.
		int ret;
		try {
			ret = cardService.getAppAmount();
		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("获取应用数量失败!");
		}
		return ret;
	}

	@Override
	protected AppListResult getSortedApps(String sortId, String pageNo,
			String pageSize) throws ImppException {
		AppListResult ret;
		try {
			ret = cardService.getSortApps(sortId, imageSize, pageNo, pageSize);
		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("获取分类应用数量失败!");
		}
		return ret;
	}

	@Override
	protected PurchasedAppList getPurchasedApp(String pageNo, String pageSize,
			boolean notInstalledOnly) throws ImppException {
		PurchasedAppList ret = null;
		try {
			ret = cardService.getPurchasedApps(imageSize, pageNo, pageSize);
			// Keeps only apps whose id is not in cardStore. Example: the server returns 10, of
			// which 3 are stored; the new list holds 7, while the page total and app total stay as
			// the server sent them.
			if (notInstalledOnly) {
				ArrayList<CardInfo> list = new ArrayList<CardInfo>();
				ArrayList<CardInfo> srcList = ret.getApps();
				
				for (int index = 0; index < srcList.size(); index++) {
					CardInfo card = srcList.get(index);
					if (!cardStore.containsAppId(card.getAppId())) {
						list.add(card);
					}
				}
				
				ret = new PurchasedAppList(list.size(), ret.getPageTotal(),
						ret.getAppTotal(), list);
			}
		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("获取已支付应用数量失败!");
		}

		return ret;
	}

	@Override
	protected SpecialApp getSpecialApp(String advertId) throws ImppException {
		SpecialApp ret = null;
		try {
			ret = cardService.getSpecialApp(advertId, imageSize);
		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("获取专题应用数量失败!");
		}
		return ret;
	}

	@Override
	protected void downloadApp(CardInfo appCard) throws ImppException {
		// Reported before the duplicate check, so a call that returns early still sends 5. It then
		// skips the outer finally and broadcasts nothing.
		notifyProgress(appCard, 5);

		try {
			cardLock.lock();

			if (appCard.isDownloading()) {
				return;
			}

			appCard.setDownloading(true);
		} finally {
			cardLock.unlock();
		}

		try {
			try {
				// Install reporting is best effort; any failure is logged and the download goes
				// on. USER_ID defaults to 0 and is sent as a string.
				com.valnovio.impp.appstore.report.InstallReporter.getInstance().report(
						appCard.getAppId(),
						IMPP.getInstance().getServiceManager().getInt("USER_ID", 0) + "",
						AppConfig.getProductId());
			} catch (Exception e) {
				e.printStackTrace();
			}

			CardInfo theCard = null;
			try {
				theCard = appCard;
				theCard.setActive(true);

				// Order matters: prepareCard stores the not-installed entry, fillAppDetails fills
				// the card from the server, and installCard then downloads and installs it.
				prepareCard(theCard);

				cardService.fillAppDetails(theCard, imageSize);

				installCard(theCard);
			} catch (ImppException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new ImppException("下载应用失败!");
			}
		} catch (ImppException e) {
			// Any failure sends progress -1 before the exception reaches the caller; the finally
			// block always broadcasts the store's cards.
			notifyProgress(appCard, -1);
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			notifyProgress(appCard, -1);
			throw new ImppException("下载应用失败!");
		} finally {
			try {
				notifyAppStatus(cardStore.getAllCards());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void updateAppStatus(Vector<CardInfo> appCards)
			throws ImppException {
		boolean statusFetched = false;
		try {
			CardInfo card = null;

			try {
				// Stored cards "1" and "4" get fresh balances from BankCardManager first. Each
				// lookup has its own catch, so a failure on one does not block the other or the
				// server update.
				card = CardStorageManager.getInstance().getCard("1");
				if (card != null) {
					card.setBalance(BankCardManager.getInstance().readCardBalance());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				card = CardStorageManager.getInstance().getCard("4");
				if (card != null) {
					card.setBalance(BankCardManager.getInstance().getCardInfo());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Vector<CardInfo> cards = cardService.updateAppStatus(appCards);
			// Set only when the server call returns, so the checker below learns whether the fetch
			// threw.
			statusFetched = true;

			for (int index = 0; index < cards.size(); index++) {
				CardInfo updatedCard = cards.get(index);
				Log.d("IMPP", "[CardServer]updataCard " + updatedCard.getName() + "appID:"
						+ updatedCard.getAppId());
				cardStore.saveCard(updatedCard);
			}
		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("获取应用状态失败!");
		} finally {
			try {
				notifyAppStatus(cardStore.getAllCards());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The checker is created and started only once and is told whether the status fetch
			// failed.
			if (worker == null) {
				worker = new Thread(new BalanceChecker(this, !statusFetched));

				// Marked daemon, so this thread does not keep the JVM alive.
				worker.setDaemon(true);
				worker.start();
			}
		}
	}

	@Override
	protected AdvertList getAdvert() throws ImppException {
		AdvertList ret = null;

		try {
			// Passes imageSize for both arguments.
			ret = cardService.getAdvertList(imageSize, imageSize);
		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("获取广告数量失败!");
		}

		return ret;
	}

	@Override
	protected AppListResult searchApp(String keyword, String pageNo, String pageSize)
			throws ImppException {
		AppListResult ret = null;

		try {
			ret = cardService
					.searchApps(imageSize, keyword, pageNo, pageSize);
		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("搜索应用数量失败!");
		}

		return ret;
	}

	@Override
	protected ArrayList getChartsApp(String cycle) throws ImppException {
		ArrayList ret = null;

		try {
			ret = cardService.getChartsApps(imageSize, cycle);
		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("获取排行应用数量失败!");
		}

		return ret;
	}

	/**
	 * Uses the same duplicate guard, progress -1 on failure and final broadcast as downloadApp. It
	 * differs by asking the server to activate the free app before prepareCard and by skipping
	 * fillAppDetails.
	 */
	@Override
	protected void activeFreeApp(CardInfo card) throws ImppException {
		notifyProgress(card, 5);

		try {
			cardLock.lock();

			if (card.isDownloading()) {
				return;
			}

			card.setDownloading(true);
		} finally {
			cardLock.unlock();
		}

		try {
			try {
				com.valnovio.impp.appstore.report.InstallReporter.getInstance().report(
						card.getAppId(),
						IMPP.getInstance().getServiceManager().getInt("USER_ID", 0) + "",
						AppConfig.getProductId());
			} catch (Exception e) {
				e.printStackTrace();
			}

			CardInfo theCard = null;
			try {
				theCard = card;

				cardService.activateFreeApp(theCard,
						IMPP.getInstance().getServiceManager().getInt("USER_ID", 0) + "",
						AppConfig.getProductId());

				prepareCard(theCard);

				installCard(theCard);
			} catch (ImppException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new ImppException("激活应用失败!");
			}
		} catch (ImppException e) {
			notifyProgress(card, -1);
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			notifyProgress(card, -1);
			throw new ImppException("激活应用失败!");
		} finally {
			try {
				notifyAppStatus(cardStore.getAllCards());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected CardInfo getCard(String appId) throws ImppException {
		CardInfo ret = null;

		// If several stored cards match, the last non-empty version wins. Null is sent when none
		// is found.
		try {
			// 先取得version
			Vector<CardInfo> allCards = CardStorageManager.getInstance()
					.getAllCards();

			String version = null;
			for (int index = 0; index < allCards.size(); index++) {
				CardInfo card = allCards.get(index);
				// App ids are compared ignoring case. Example: stored "A1" with version "2" and
				// "a1" with an empty version gives version "2".
				if (card.getAppId().equalsIgnoreCase(appId)) {
					String cardVersion = card.getVersion();

					if (!TextUtils.isEmpty(cardVersion)) {
						version = cardVersion;
					}
				}
			}

			ret = cardService.getCardApp(appId, imageSize, version,
					AppConfig.getVersionType());

			try {
				// A failure copying local state is logged and the server's card is still returned.
				copyCardInfo(ret, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("获取应用详细数量失败!");
		}

		return ret;
	}

	@Override
	protected ArrayList getRecommendedApps() throws ImppException {
		ArrayList ret = null;

		try {
			ret = cardService.getRecommendApps(imageSize);
		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("获取推荐应用数量失败!");
		}

		return ret;
	}

	@Override
	protected PaymentOrder activateApp(String appId) throws ImppException {
		PaymentOrder ret = null;

		try {
			// Returns the server's payment order; USER_ID defaults to 0 when unset.
			ret = cardService.activateApp(appId,
					IMPP.getInstance().getServiceManager().getInt("USER_ID", 0) + "",
					AppConfig.getProductId());

		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("激活应用失败!");
		}

		return ret;
	}

	@Override
	protected ArrayList getAppTypes() throws ImppException {
		ArrayList ret = null;

		try {
			ret = cardService.getAppTypes(imageSize);
		} catch (ImppException e) {
			throw e;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw new ImppException("获取应用分类失败!");
		}

		return ret;
	}
}
