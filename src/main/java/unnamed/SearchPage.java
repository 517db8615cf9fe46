package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class SearchPage extends BaseCanvas
{

    MenuList popupMenu;
    public int focusRow;
    public int focusCol;
    TextInputForm textInput;
    public String[][] hotWords;
    public int offset;
    private int scrollRow;
    private boolean searchMode;
    String query;
    private XmlNode response;
    ScrollList results;
    private XmlNode[] items;
    public String title;
    private String searchType;
    private ListMenu menu;
    public static String lastPlaylistJson = "";
    public String url;
    PageBrowser player;
    private int pageCount;
    private int totalCount;

    public SearchPage()
    {
        new Vector();
        new Vector();
        searchMode = true;
        response = null;
        results = null;
        items = null;
        query = "";
        searchType = "s";
        menu = new ListMenu();
        popupMenu = new MenuList();
        focusRow = -1;
        focusCol = 0;
        textInput = null;
        hotWords = new String[0][0];
        scrollRow = 0;
        player = new PageBrowser();
        offset = 0;
        pageCount = 0;
        totalCount = 0;
    }

    private void buildMenu()
    {
        menu = new ListMenu();
        new OnlineSongItem();
        if(!searchMode)
        {
            MenuItem menuitem = new MenuItem();
            menuitem.setText("\u4E0A\u4E00\u9875(3)");
            menuitem.setAction(new PrevPageAction(this));
            menu.addItem(menuitem);
            MenuItem menuitem1 = new MenuItem();
            menuitem1.setText("\u4E0B\u4E00\u9875(9)");
            menuitem1.setAction(new NextPageAction(this));
            menu.addItem(menuitem1);
        }
        MenuItem menuitem2 = new MenuItem();
        menuitem2.setText("\u4E0B\u8F7D\u7BA1\u7406");
        menuitem2.setAction(new OpenDownloadManagerFromSearchAction());
        menu.addItem(menuitem2);
        MenuItem menuitem3 = new MenuItem();
        menuitem3.setText("\u9000\u51FA");
        menuitem3.setAction(new ExitAction());
        menu.addItem(menuitem3);
    }

    public final void paint()
    {
        resetClip();
        drawBackground();
        BaseCanvas.graphics.drawImage(Images.ttImage, Images.screenWidth, 0, 24);
        BaseCanvas.setClipHorizontal(Images.screenWidth - 183 + 148, 35, 25);
        BaseCanvas.graphics.drawImage(Images.tabSelectedImage, Images.screenWidth, 0, 24);
        resetClip();
        if(player.dirty)
        {
            player.paint(BaseCanvas.graphics, Images.screenHeight - 60);
            drawSoftKeys("", "\u8FD4\u56DE");
        } 
        else
        {
            if(searchMode)
            {
                BaseCanvas.graphics.setClip(0, 25, 120, 23);
                BaseCanvas.graphics.drawImage(Images.shImage, 0, 25, 20);
                BaseCanvas.graphics.setClip(Images.screenWidth - 120, 25, 120, 23);
                BaseCanvas.graphics.drawImage(Images.shImage, Images.screenWidth, 25, 24);
                if(Images.screenWidth > 240)
                {
                    BaseCanvas.graphics.setClip(120, 25, Images.screenWidth - 240, 23);
                    BaseCanvas.graphics.drawImage(Images.shImage, 70, 25, 20);
                }
                BaseCanvas.graphics.setClip(0, 25, Images.screenWidth, 23);
                if(query.length() == 0)
                {
                    BaseCanvas.graphics.setColor(0x999999);
                    TextRenderer.drawText("\u641C\u7D22\u6B4C\u66F2,\u6B4C\u624B,\u6B4C\u8BCD\u6216\u7B80\u62FC" + (focusRow == -1 ? EventDispatcher.frameCount / 20 % 2 != 0 ? "" : "|" : ""), 30, 30, 20, BaseCanvas.graphics);
                } else
                {
                    BaseCanvas.graphics.setColor(0x111111);
                    if(query.length() >= 17)
                        TextRenderer.drawText(query.substring(query.length() - 17, query.length()) + (focusRow == -1 ? EventDispatcher.frameCount / 20 % 2 != 0 ? "" : "|" : ""), 30, 30, 20, BaseCanvas.graphics);
                    else
                        TextRenderer.drawText(query + (focusRow == -1 ? EventDispatcher.frameCount / 20 % 2 != 0 ? "" : "|" : ""), 30, 30, 20, BaseCanvas.graphics);
                }
                resetClip();
                BaseCanvas.graphics.setColor(0xffff00);
                TextRenderer.drawText("\u70ED\u95E8\u641C\u7D22:", 10, 55, 20, BaseCanvas.graphics);
                for(int i = 0; i < 9; i++)
                {
                    int j = i + scrollRow;
                    int k = 0;
                    if(j < hotWords.length)
                    {
                        for(int l = 0; l < hotWords[j].length; l++)
                        {
                            if(hotWords[j][l].charAt(0) == 'a')
                                BaseCanvas.graphics.drawImage(Images.imanImage, k + 10, 73 + i * 25, 20);
                            else
                            if(hotWords[j][l].charAt(0) == 's')
                                BaseCanvas.graphics.drawImage(Images.imusicImage, k + 10, 73 + i * 25, 20);
                            BaseCanvas.graphics.setColor(0xeeeeee);
                            TextRenderer.drawText(hotWords[j][l].substring(1, hotWords[j][l].length()), k + 27, 75 + i * 25, 20, BaseCanvas.graphics);
                            BaseCanvas.graphics.setColor(0xffffff);
                            if(focusRow == j && focusCol == l)
                                BaseCanvas.graphics.drawRect(k + 10, 71 + i * 25, TextRenderer.measureWidth(hotWords[j][l]) + 15, 20);
                            k += TextRenderer.measureWidth(hotWords[j][l]) + 15;
                        }
                    }
                }
            } else
            if(results != null && results.items.size() > 0)
                results.paint(29, Images.screenWidth, Images.screenHeight - 56, BaseCanvas.graphics);
            else
            {
                BaseCanvas.graphics.setColor(0xcccccc);
                TextRenderer.drawText("\u65E0\u641C\u7D22\u7ED3\u679C", Images.screenWidth / 2, Images.screenHeight / 2, 17, BaseCanvas.graphics);
            }
            if(menu.visible || popupMenu.visible)
                drawSoftKeys("\u83DC\u5355", "\u53D6\u6D88");
            else
            if(searchMode)
                drawSoftKeys("菜单", "播放器");
            else
                drawSoftKeys("\u83DC\u5355", "\u8FD4\u56DE");
        }
        menu.paint(BaseCanvas.graphics);
        popupMenu.paint(BaseCanvas.graphics);
    }

    public final void search(String s, String s1, int i, int j)
    {
        try
        {
            BaseCanvas.busy = true;
            BaseCanvas.cancelled = false;
            BaseCanvas.progress = 0;
            query = s;
            searchType = s1;
            offset = i;
            XmlNode xmlnode = new XmlNode();
            xmlnode.setName("c");
            xmlnode.addNamedChild("k", "search");
            xmlnode.addNamedChild("tp", s1);
            xmlnode.addNamedChild("val", XmlEscaper.escapeXml(s));
            xmlnode.addNamedChild("hk", "1");
            xmlnode.addNamedChild("sp", (new StringBuffer()).append("").append(i).toString());
            if(j >= 0)
                xmlnode.addNamedChild("rc", (new StringBuffer()).append("").append(j).toString());
            ServerConfig.useSearchServer();
            BaseCanvas.progress = 10;
            response = ServerConfig.requestCached(xmlnode, true, (new StringBuffer()).append("search-").append(s).append("-start-").append(offset).toString());
            if(response == null)
            {
                Toast.show("\u65E0\u641C\u7D22\u7ED3\u679C", 50);
                BaseCanvas.busy = false;
                return;
            }
            BaseCanvas.progress = 90;
            if(BaseCanvas.cancelled)
            {
                BaseCanvas.busy = false;
                return;
            }
            Thread.sleep(100L);
            if(response == null)
            {
                BaseCanvas.busy = false;
                return;
            }
            lastPlaylistJson = response.getValueOrDefault("ps", "");
            if(response.findChild("sp") != null)
                offset = Integer.parseInt(response.findChild("sp").getValue());
            if(response.findChild("tn") != null)
                totalCount = Integer.parseInt(response.findChild("tn").getValue());
            Vector vector = response.findChildren("nd");
            pageCount = vector.size();
            int k = 0;
            if(offset > 0)
                k++;
            if(offset + pageCount < totalCount && totalCount > 0)
                k++;
            if(k > 0)
                k++;
            items = new XmlNode[pageCount + k];
            for(int l = 0; l < vector.size(); l++)
                items[l] = (XmlNode)vector.elementAt(l);

            if(offset > 0)
            {
                items[vector.size()] = new XmlNode();
                items[vector.size()].setName("nd");
                items[vector.size()].addNamedChild("nm", "\u4E0A\u4E00\u9875(3)");
                items[vector.size()].addNamedChild("tp", "p");
            }
            if(offset + pageCount < totalCount && totalCount > 0)
            {
                items[items.length - 2] = new XmlNode();
                items[items.length - 2].setName("nd");
                items[items.length - 2].addNamedChild("nm", "\u4E0B\u4E00\u9875(9)");
                items[items.length - 2].addNamedChild("tp", "n");
            }
            if(k > 0)
            {
                items[items.length - 1] = new XmlNode();
                items[items.length - 1].setName("nd");
                items[items.length - 1].addNamedChild("nm", (new StringBuffer()).append("[\u7B2C").append(offset / 10 + 1).append("\u9875/\u5171").append((totalCount - 1) / 10 + 1).append("\u9875]").toString());
                items[items.length - 1].addNamedChild("tp", "x");
            }
            if(response.findChild("hk") != null)
                saveKeywords(response.findChildren("hk"));
        }
        catch(Exception exception)
        {
            (new StringBuffer()).append("search loadlist:").append(exception.toString()).toString();
            return;
        }
        finally
        {
            BaseCanvas.progress = 100;
            BaseCanvas.busy = false;
        }
    }

    private void saveKeywords(Vector vector)
    {
        String as[] = new String[vector.size()];
        for(int i = 0; i < as.length; i++)
        {
            XmlNode xmlnode = (XmlNode)vector.elementAt(i);
            String s = xmlnode.findChild("tp").getValue();
            String s1 = xmlnode.findChild("ks").getValue();
            if(s.equals("sk"))
                as[i] = (new StringBuffer()).append("s").append(s1).toString();
            else
            if(s.equals("ak"))
                as[i] = (new StringBuffer()).append("a").append(s1).toString();
        }

        XmlNode xmlnode1 = new XmlNode();
        xmlnode1.setName("hk");
        for(int j = 0; j < as.length; j++)
            xmlnode1.addNamedChild("kw", as[j]);

        KeyedRecordStore lrcstore = new KeyedRecordStore(AppState.storeName);
        lrcstore.saveRecord("keywords", Codec.encode(xmlnode1));
        lrcstore.close();
        loadKeywords();
    }

    public final void loadKeywords()
    {
        KeyedRecordStore lrcstore = new KeyedRecordStore(AppState.storeName);
        byte abyte0[] = lrcstore.readRecord("keywords");
        lrcstore.close();
        if(abyte0 == null || abyte0.length == 0)
            return;
        XmlNode xmlnode = Codec.decode(abyte0);
        int i = 0;
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        for(int j = 0; j < xmlnode.getChildCount(); j++)
        {
            String s = xmlnode.getChild(j).getValue();
            int k = TextRenderer.measureWidth(s) + 15;
            if(i + k >= Images.screenWidth - 20 && vector1.size() > 0)
            {
                i = 0;
                vector.addElement(vector1);
                vector1 = new Vector();
            }
            vector1.addElement(s);
            i += k;
        }
        if(vector1.size() > 0)
            vector.addElement(vector1);

        hotWords = new String[vector.size()][];
        for(int l = 0; l < hotWords.length; l++)
        {
            Vector vector2 = (Vector)vector.elementAt(l);
            hotWords[l] = new String[vector2.size()];
            for(int i1 = 0; i1 < vector2.size(); i1++)
                hotWords[l][i1] = (String)vector2.elementAt(i1);

        }

    }

    public final void buildResultList()
    {
        if(items == null)
            return;
        searchMode = false;
        results = new ScrollList();
        String s = "";
        BaseItem baseitem = null;
        for(int i = 0; i < items.length; i++)
        {
            XmlNode xmlnode = items[i];
            if(xmlnode.findChild("tp") != null)
                s = xmlnode.findChild("tp").getValue();
            if(s.equals(""))
            {
                baseitem = new OnlineSongItem();
                baseitem.title = xmlnode.getValueOrDefault("nm", "");
                ((OnlineSongItem)baseitem).showLyric = true;
                ((OnlineSongItem)baseitem).lyricText = xmlnode.getValueOrDefault("src", "");
                ((OnlineSongItem)baseitem).singer = xmlnode.getValueOrDefault("snm", "");
                ((OnlineSongItem)baseitem).durationText = xmlnode.getValueOrDefault("ds", "");
                String s1 = xmlnode.getValueOrDefault("dv", "");
                ((OnlineSongItem)baseitem).ratingLabel = s1.substring(0, s1.indexOf('|')).trim();
                ((OnlineSongItem)baseitem).rating = Integer.parseInt(s1.substring(s1.indexOf('|') + 1, s1.length()).trim());
            } else
            if(s.equals("p"))
                baseitem = new SongItem(xmlnode.getValueOrDefault("nm", ""), "");
            else
            if(s.equals("n"))
            {
                baseitem = new SongItem(xmlnode.getValueOrDefault("nm", ""), "");
            } else
            if(s.equals("x"))
            {
                baseitem = new SongItem(xmlnode.getValueOrDefault("nm", ""), "");
                baseitem.selectable = false;
            }
            // 其他类型沿用上一项
            if(baseitem != null)
                results.items.addElement(baseitem);
        }

    }

    public final void loadNextPage()
    {
        if(searchMode)
            return;
        if(offset + pageCount >= totalCount)
        {
            return;
        } else
        {
            search(query, searchType, offset + pageCount, 10);
            if(!BaseCanvas.cancelled)
                buildResultList();
            return;
        }
    }

    public final void loadPrevPage()
    {
        if(searchMode)
            return;
        if(offset <= 0)
        {
            return;
        } else
        {
            int i = offset - 10;
            int j = 10;
            if(i < 0)
            {
                j += i;
                i = 0;
            }
            search(query, searchType, i, j);
            if(!BaseCanvas.cancelled)
                buildResultList();
            return;
        }
    }

    public final void keyPressed(int i)
    {
        if(menu.visible || popupMenu.visible)
            return;
        if(player.dirty)
            return;
        if(searchMode)
        {
            if(focusRow == -1)
            {
                switch(i)
                {
                case -2: 
                    if(hotWords.length > 0)
                        focusRow = 0;
                    else
                        return;
                    break;
                }
                return;
            }
            switch(i)
            {
            case -3: // '\375'
                focusCol--;
                if(focusCol < 0)
                {
                    if(focusRow > 0)
                        focusRow--;
                    else
                        focusRow = hotWords.length - 1;
                    focusCol = hotWords[focusRow].length - 1;
                    return;
                }
                return;

            case -4: // '\374'
                focusCol++;
                if(focusCol >= hotWords[focusRow].length)
                {
                    focusCol = 0;
                    focusRow++;
                    if(focusRow >= hotWords.length)
                        focusRow = 0;
                }
                return;

            case -1: // '\uFFFF'
                if(scrollRow > 0)
                    scrollRow--;
                focusRow--;
                if(focusRow < 0)
                    return;
                if(focusCol >= hotWords[focusRow].length)
                    focusCol = hotWords[focusRow].length - 1;
                return;

            case -2: // '\uFFFE'
                if(focusRow - scrollRow >= 8)
                    scrollRow++;
                focusRow++;
                if(focusRow >= hotWords.length)
                {
                    scrollRow = 0;
                    focusRow = 0;
                }
                if(focusCol >= hotWords[focusRow].length)
                    focusCol = hotWords[focusRow].length - 1;
                return;
            }
            return;
        }
        if(results == null)
            return;
        switch(i)
        {
        case -1: // '\uFFFF'
            results.selectPrevious();
            return;

        case -2: // '\uFFFE'
            results.selectNext();
            return;
        }
    }

    public final void keyReleased(int i)
    {
        if(menu.visible)
        {
            menu.handleKey(i);
            return;
        }
        if(popupMenu.visible)
        {
            popupMenu.handleKey(i);
            return;
        }
        if(player.dirty)
        {
            switch(i)
            {
            case -2: // '\uFFFE'
                player.selectNext();
                return;

            case -1: // '\uFFFF'
                player.selectPrevious();
                return;

            case -5: // '\uFFFB'
                player.openSelected();
                return;

            case -7: // '\uFFF9'
                player.dirty = false;
                break;
            }
            return;
        }
        switch(i)
        {
        case 52: // '4'
        case -21: 
            AppState.playerModule.playPrevious();
            break;

        case 54: // '6'
        case -22: 
            AppState.playerModule.playNext();
            break;

        case 53: // '5'
        case -20: 
            if(AppState.playerModule.online)
            {
                if(AppState.playerModule.stream.failed)
                    return;
                if(AppState.playerModule.playing)
                    AppState.playerModule.stream.pause();
                else
                    AppState.playerModule.stream.resume();
            } else
            if(AppState.playerModule.playing)
                AppState.playerModule.pausePlayback();
            else
            if(MusicPlayer.player != null)
                AppState.playerModule.resumePlayback();
            else
                AppState.playerModule.startPlayback();
            break;

        case 48: // '0'
            MusicPlayer.playMode++;
            if(MusicPlayer.playMode > 4)
                MusicPlayer.playMode = 1;
            switch(MusicPlayer.playMode)
            {
            default:
                break;

            case 1: // '\001'
                Toast.show("\u5207\u6362\u5230 \u5355\u66F2\u5FAA\u73AF", 30);
                break;

            case 2: // '\002'
                Toast.show("\u5207\u6362\u5230 \u987A\u5E8F\u64AD\u653E", 30);
                break;

            case 3: // '\003'
                Toast.show("\u5207\u6362\u5230 \u5217\u8868\u5FAA\u73AF", 30);
                break;

            case 4: // '\004'
                Toast.show("\u5207\u6362\u5230 \u968F\u673A\u64AD\u653E", 30);
                break;
            }
            AppState.saveConfig();
            break;
        }
        if(searchMode)
        {
            if(focusRow == -1)
            {
                switch(i)
                {
                case -7: // '\uFFF9'
                    ((BaseCanvas) (AppState.playerModule)).onShow();
                    return;

                case -3: // '\uFFFD'
                    AppState.onlineListView.onShow();
                    return;

                case -4: // '\uFFFC'
                    AppState.playlistScreen.onShow();
                    return;

                case -6: // '\uFFFA'
                    buildMenu();
                    menu.visible = true;
                    return;

                case -5: // '\uFFFB'
                    SearchInputListener renamecommandlistener = new SearchInputListener(this);
                    textInput = new TextInputForm(renamecommandlistener);
                    textInput.textBox.setString(query);
                    Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(textInput.textBox);
                    return;
                }
                return;
            }
            switch(i)
            {
            case -7: // '\uFFF9'
                focusRow = -1;
                focusCol = 0;
                scrollRow = 0;
                ((BaseCanvas) (AppState.playerModule)).onShow();
                return;

            case -5: // '\uFFFB'
                (new HotWordSearchThread(this)).start();
                return;

            case -6: // '\uFFFA'
                buildMenu();
                menu.visible = true;
                return;
            }
            return;
        }
        if(results == null)
            return;
        switch(i)
        {
        default:
            break;

        case 57: // '9'
            (new NextPageThread(this)).start();
            return;

        case 51: // '3'
            (new PrevPageThread(this)).start();
            return;

        case -3: // '\uFFFD'
            AppState.onlineListView.onShow();
            return;

        case -4: // '\uFFFC'
            AppState.playlistScreen.onShow();
            return;

        case -7: // '\uFFF9'
            searchMode = true;
            break;

        case -6: // '\uFFFA'
            buildMenu();
            menu.visible = true;
            return;

        case -5: // '\uFFFB'
            XmlNode xmlnode = items[results.selectedIndex];
            String s = "";
            int l = 0;
            if(xmlnode.findChild("tp") != null)
                s = xmlnode.findChild("tp").getValue().trim().toLowerCase();
            if(s.equals(""))
            {
                String s4 = xmlnode.findChild("id").getValue().trim();
                String s5 = xmlnode.findChild("nm").getValue().trim();
                Vector vector = xmlnode.findChildren("nd");
                String s7 = xmlnode.findChild("snm").getValue();
                String s9 = xmlnode.findChild("lo").getValue();
                // 时长: mm:ss 或秒数
                if(s9.indexOf(':') > 0)
                {
                    l = Integer.parseInt(s9.substring(0, s9.indexOf(':'))) * 60 + Integer.parseInt(s9.substring(s9.indexOf(':') + 1, s9.length()));
                } else
                {
                    l = Integer.parseInt(s9);
                }
                popupMenu = new MenuList();
                String s10 = "";
                boolean flag = false;
                for(int i1 = 0; i1 < vector.size(); i1++)
                    if(((XmlNode)vector.elementAt(i1)).getValueOrDefault("at", "").equals("pl"))
                    {
                        flag = true;
                        s10 = ((XmlNode)vector.elementAt(i1)).getValueOrDefault("url", "");
                    }

                if(flag)
                {
                    String s2 = s10;
                    MenuItem menuitem = new MenuItem();
                    menuitem.setText("\u7ACB\u5373\u64AD\u653E");
                    menuitem.setImage(Images.iplayImage);
                    menuitem.setAction(new AddToPlayQueueAction(this, s5, s2, s4, s7, l));
                    popupMenu.addItem(menuitem);
                    MenuItem menuitem1 = new MenuItem();
                    menuitem1.setText("\u6DFB\u52A0\u5230\u5217\u8868");
                    menuitem1.setImage(Images.istarImage);
                    menuitem1.setAction(new BuildMenuAction(this, vector, s5, s7, s4, l));
                    popupMenu.addItem(menuitem1);
                    MenuItem menuitem2 = new MenuItem();
                    menuitem2.setText("\u6536\u85CF\u6B4C\u66F2");
                    menuitem2.setImage(Images.iheartImage);
                    menuitem2.setAction(new AddFavoriteAction(vector, s5, s7, s4, l));
                    popupMenu.addItem(menuitem2);
                }
                boolean flag1 = false;
                boolean flag2 = false;
                String s11 = "";
                for(int j1 = 0; j1 < vector.size(); j1++)
                {
                    XmlNode xmlnode1 = (XmlNode)vector.elementAt(j1);
                    if(xmlnode1.getValueOrDefault("at", "").equals("dl"))
                        flag1 = true;
                    if(xmlnode1.getValueOrDefault("at", "").equals("rol"))
                    {
                        flag2 = true;
                        s11 = xmlnode1.getValueOrDefault("url", "");
                    }
                }

                if(flag1)
                {
                    MenuItem menuitem3 = new MenuItem();
                    menuitem3.setText("\u4E0B\u8F7D\u6B4C\u66F2");
                    menuitem3.setImage(Images.idownImage);
                    menuitem3.setAction(new SearchDownloadSongAction(this, s4, s7));
                    popupMenu.addItem(menuitem3);
                }
                if(flag2)
                {
                    SearchRingtoneDownloadTask showerroraction = new SearchRingtoneDownloadTask(this, s5, s7, s4);
                    player.setListener(showerroraction);
                    player.clearPage();
                    player.dirty = true;
                    try
                    {
                        player.loadUrl((new StringBuffer()).append(s11).append("&ClientID=202").toString());
                    }
                    catch(Exception exception) { }
                }
                if(popupMenu.items.length > 0)
                {
                    popupMenu.setPosition(60, results.getSelectedY() - 25);
                    popupMenu.reset();
                }
                return;
            }
            if(!s.equals("a"))
                if(s.equals("p"))
                    (new PrevPageThread(this)).start();
                else
                if(s.equals("n"))
                    (new NextPageThread(this)).start();
            return;
        }
    }

    public final void retryPlay()
    {
        showDownloadMenu(false);
    }

    public final void showDownloadMenu(boolean flag)
    {
        String s = items[results.selectedIndex].findChild("nm").getValue().trim();
        byte byte0 = AppState.orderScreen.checkOrder(url, s);
        if(byte0 == 1)
        {
            popupMenu = new MenuList();
            XmlNode xmlnode = OrderScreen.orderInfo.findChild("u");
            Vector vector = xmlnode.findChildren("n");
            for(int i = 0; i < vector.size(); i++)
            {
                XmlNode xmlnode1 = (XmlNode)vector.elementAt(i);
                MenuItem menuitem = new MenuItem();
                menuitem.setText(xmlnode1.findChild("desc").getValue());
                String s1 = xmlnode1.findChild("url").getValue();
                String s2 = xmlnode1.findChild("type").getValue();
                menuitem.action = new PlayTrackAction(this, s1, s, s2, i);
                menuitem.setImage(Images.idownImage);
                popupMenu.addItem(menuitem);
            }

            OrderScreen.orderInfo = null;
            MenuList menulist = popupMenu;
            int j = 60;
            int k = 0;
            ScrollList scrollablelist = results;
            int l = 0;
            for(int i1 = 0; i1 <= scrollablelist.selectedIndex; i1++)
                l += ((BaseItem)scrollablelist.items.elementAt(i1)).height;

            k += l;
            menulist.setPosition(j, k + scrollablelist.scrollOffset - 25);
            popupMenu.reset();
        } else
        if(byte0 == 2 && flag)
            Toast.show("\u652F\u4ED8\u5931\u8D25,\u5982\u679C\u60A8\u5DF2\u6B63\u786E\u5B8C\u6210\u652F\u4ED8,\u8BF7\u7A0D\u540E\u518D\u91CD\u8BD5", 50);
    }

    public final boolean pointerPressed(int i, int j)
    {
        if(menu.visible)
        {
            menu.onPress(i, j);
            return true;
        }
        if(popupMenu.visible)
        {
            popupMenu.onPress(i, j);
            return true;
        }
        if(results == null)
            return true;
        results.onPointerPressed(j);
        return true;
    }

    public final boolean pointerReleased(int i, int j)
    {
        if(menu.visible)
        {
            menu.onRelease(i, j);
            return true;
        }
        if(popupMenu.visible)
        {
            popupMenu.onRelease(i, j);
            return true;
        }
        if(results == null)
            return true;
        return searchMode ? true : true;
    }

    public final boolean pointerDragged(int i, int j)
    {
        if(menu.visible)
            return true;
        if(popupMenu.visible)
            return true;
        if(results == null)
            return true;
        if(searchMode)
        {
            return true;
        } else
        {
            results.onPointerDragged(j);
            return true;
        }
    }

    public final boolean handleTap(int i, int j)
    {
        if(menu.visible)
        {
            menu.onEdge(i, j);
            return false;
        }
        if(popupMenu.visible)
        {
            popupMenu.onEdge(i, j);
            return false;
        }
        if(j > Images.screenHeight - 25)
        {
            if(i < 100)
                keyReleased(-6);
            if(i > Images.screenWidth - 100)
                keyReleased(-7);
        }
        if(j <= 25 && i >= Images.screenWidth - 183 && i <= Images.screenWidth)
        {
            int k = (i - (Images.screenWidth - 183)) / 37;
            switch(k)
            {
            case 0: // '\0'
                AppState.playlistScreen.onShow();
                break;

            case 1: // '\001'
                AppState.lyricsScreen.onShow();
                break;

            case 2: // '\002'
                ((BaseCanvas) (AppState.playerModule)).onShow();
                break;

            case 3: // '\003'
                AppState.onlineListView.onShow();
                break;

            case 4: // '\004'
                AppState.searchPage.onShow();
                break;
            }
        }
        if(searchMode)
        {
            if(j > 25 && j < 60)
            {
                focusRow = -1;
                keyReleased(-5);
            }
            if(j > 70 && j < Images.screenHeight - 25)
            {
                int l = (j - 70) / 25 + scrollRow;
                if(l >= hotWords.length)
                    return true;
                int i1 = 10;
                for(int j1 = 0; j1 < hotWords[l].length; j1++)
                {
                    int k1 = TextRenderer.measureWidth(hotWords[l][j1]) + 15;
                    if(i > i1 && i < i1 + k1)
                    {
                        focusRow = l;
                        focusCol = j1;
                        keyReleased(-5);
                        break;
                    }
                    i1 += k1;
                }

            }
        } else
        if(results.isSelectedAt(j))
            keyReleased(-5);
        return true;
    }

}
