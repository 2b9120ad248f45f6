# The title menu. Items: 0 play, 1 help, 2 volume, 3 more games (asks first), 4 free games (goes
# at once), 5 exit (asks first), 6 leave (the exit prompt).
:init
int 7
call setMenuNum
str Dùng phím lên, xuống để chọn, OK để vào.\n1. Chơi: chọn ô lưu.\n2. Trợ giúp.\n3. Âm thanh.\n4. Thêm trò chơi.\n5. Trò chơi miễn phí.\n6. Thoát.\n7. Rời khỏi.\nTrong game: phím mũi tên để đi, OK để nói chuyện, phím 3 xem bản đồ, phím mềm phải mở menu.
call setHelp
str http://localhost/
call setExitUrl
end

:main
call getSelect
if 0 play
call getSelect
if 1 help
call getSelect
if 2 volume
call getSelect
if 3 more
call getSelect
if 4 free
call getSelect
if 5 exit
int 7
call setState
end
:play
int 3
call setState
end
:help
str Dùng phím lên, xuống để chọn, OK để vào.\n1. Chơi: chọn ô lưu.\n2. Trợ giúp.\n3. Âm thanh.\n4. Thêm trò chơi.\n5. Trò chơi miễn phí.\n6. Thoát.\n7. Rời khỏi.\nTrong game: phím mũi tên để đi, OK để nói chuyện, phím 3 xem bản đồ, phím mềm phải mở menu.
call setText
end
:volume
int 8
call setState
end
:more
str http://localhost/
bool true
call setMore
end
:free
str http://localhost/
bool false
call setMore
end
:exit
int 5
call setState
end

:newGame
call clearMenu
end
