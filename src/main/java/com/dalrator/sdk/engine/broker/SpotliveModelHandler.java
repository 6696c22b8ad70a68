/*
 * Ties screen updaters to server synchronization. A caller registers an AyModuleUpdateInterface
 * under its transaction's key in a static map and queues the transaction on
 * ServerDataSynchroHandler. When a "data_save_to_db_over" event with op code 11 or 19 arrives,
 * processEvent looks up that updater, sets its title, calls updateList and removes the
 * registration, so each registration serves one refresh. Every event received also fires
 * "start_download_background".
 */
package com.dalrator.sdk.engine.broker;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.items.ServerDataSynchroHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.system.event.DalratorEvent;
import com.dalrator.sdk.system.event.DalratorEventBinder;
import com.dalrator.sdk.system.event.DalratorEventListener;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpotliveModelHandler extends DalratorEventListener
{
  DalratorEvent iue_start_downloadbackground;
  public DalratorEventBinder spotliveModeHandle_eventBinder = new DalratorEventBinder();
  Context context;
  ServerDataSynchroHandler dataSynchroHandler;
  /**
   * Static, so every instance shares it; keys come from AyTransaction.createKey and values are the
   * registered updaters.
   */
  public static Map transactionKeyUpdaterContainer = new HashMap();

  public SpotliveModelHandler(Context context) {
    this.context = context;
    this.dataSynchroHandler = new ServerDataSynchroHandler(context, this);

    // Subscribes to the save-finished event; processEvent is the callback it drives.
    setupListener(context, "data_save_to_db_over");
    this.dataSynchroHandler.stackType = 1;
  }

  public void stopAsyncTask(AyTransaction ayTransaction) {
    this.dataSynchroHandler.stopThread(ayTransaction);
  }

  public boolean hasTask() {
    return this.dataSynchroHandler.hasTask();
  }

  private void mountItemIdList(AyTransaction ayTransaction, AyModuleUpdateInterface ayModuleUpdateInterface)
  {
    if (ayTransaction != null) {
      List transactionList = MousekeTools.getAllItems(ayTransaction.getTransactionId());
      // With no items for the transaction, no title is set at all.
      if (transactionList.size() != 0) {
        Item item = (Item)transactionList.get(0);
        if (item != null) {
          String ayTitle = item.getScreentitle();
          // An empty screen title falls back to the parent item's title; if the parent is missing
          // too, the updater receives the empty or null value.
          if ((ayTitle == null) || ("".equals(ayTitle))) {
            Item parentItem = MousekeTools.getItemFromItemId(ayTransaction.getTransactionId(), ayTransaction.getParentId());
            if (parentItem != null) {
              ayTitle = parentItem.getTitle();
            }
          }
          if (ayModuleUpdateInterface != null)
            ayModuleUpdateInterface.setAyTitle(ayTitle);
        }
      }
    }
  }

  public Item getItemAtPosition(AyTransaction ayTransaction, int position) {
    List showItems = MousekeTools.getShowItems(ayTransaction.getTransactionId(), 0, 1);
    // Null only for an empty list; otherwise position must be inside it or get throws
    // IndexOutOfBoundsException.
    return showItems.size() == 0 ? null : (Item)showItems.get(position);
  }

  public int getItemIdListSize(AyTransaction ayTransaction) {
    int result = 0;
    List showItems = MousekeTools.getShowItems(ayTransaction.getTransactionId(), 0, 1);
    if (showItems != null) {
      result = showItems.size();
      showItems.clear();
    }
    return result;
  }

  public void updateFromServer(AyTransaction ayTransaction) {
    this.dataSynchroHandler.addNewRequest(ayTransaction);
    this.dataSynchroHandler.executeRequest();
  }

  public void registerLevel(AyTransaction ayTransaction, AyModuleUpdateInterface ayModuleUpdate) {
    mountItemIdList(ayTransaction, ayModuleUpdate);
    // The title step runs even for a null updater, but only a non-null one is registered.
    if (ayModuleUpdate == null) return;
    // Registering the same key again replaces the earlier updater.
    transactionKeyUpdaterContainer.put(ayTransaction.createKey(), ayModuleUpdate);
  }

  public void unRegisterLevel(AyTransaction ayTransaction) {
    if (ayTransaction == null) {
      return;
    }
    transactionKeyUpdaterContainer.remove(ayTransaction.createKey());
  }

  public void clearUpdaterContainer()
  {
    if (transactionKeyUpdaterContainer == null) return;
    transactionKeyUpdaterContainer.clear();
    transactionKeyUpdaterContainer = new HashMap();
  }

  public void registerAndUpdate(AyTransaction ayTransaction, AyModuleUpdateInterface ayModuleUpdate) {
    // Unlike registerLevel, a null updater here stops everything, including the server request.
    if (ayModuleUpdate == null) return;
    registerLevel(ayTransaction, ayModuleUpdate);
    updateFromServer(ayTransaction);
  }

  public void postDataToServer(AyTransaction ayTransaction) {
    this.dataSynchroHandler.addNewRequest(ayTransaction);
    this.dataSynchroHandler.executeRequest();
  }

  @Override
  public void processEvent(DalratorEvent dalratorEvent)
  {
    // Fired before the op code is checked, so any event delivered here triggers it.
    this.iue_start_downloadbackground = new DalratorEvent(0L, 20, 0L);
    this.spotliveModeHandle_eventBinder.fireNotification(this.iue_start_downloadbackground, this.context, "start_download_background");
    switch (dalratorEvent.getOpCode())
    {
    case 11:
    case 19:
      AyTransaction ayTransaction = dalratorEvent.getTransaction();
      // The key must equal the one built at registration; with no match the updater is null and no
      // list update happens.
      AyModuleUpdateInterface ayModuleUpdate = (AyModuleUpdateInterface)transactionKeyUpdaterContainer.get(ayTransaction.createKey());
      mountItemIdList(ayTransaction, ayModuleUpdate);
      if (ayModuleUpdate != null) {
        ayModuleUpdate.updateList();
        // Removed after one update, so another refresh needs registerLevel or registerAndUpdate
        // again.
        unRegisterLevel(ayTransaction);
      }
      break;
    default:
      break;
    }
  }
}
